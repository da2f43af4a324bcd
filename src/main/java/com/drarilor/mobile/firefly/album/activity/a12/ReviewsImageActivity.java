/*
 * Shows a camera image in a pager fragment. The start index and the list of FileEntity come from
 * the launching intent, and the fragment is created with them and with AppConstant.IMAGE_CACHE as
 * its save path. On every resume, ImagePagerTextFragment.isDelete is cleared.
 */
package com.drarilor.mobile.firefly.album.activity.a12;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseFragmentActivity;
import com.drarilor.mobile.firefly.util.AppConstant;

import java.util.List;

public class ReviewsImageActivity extends BaseFragmentActivity {

    /**
     * Read in onCreate before initAdvertView, which passes it to the fragment as the first image
     * to show.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_review);
        MyApplication.addCameraActivity(ReviewsImageActivity.this);
        Intent intent = getIntent();
        // Both extras must be present, because getExtras() is dereferenced directly. The list is
        // cast unchecked to FileEntity items.
        position = intent.getExtras().getInt("imageposition");
        List<FileEntity> images = (List<FileEntity>) intent.getExtras().getSerializable("imagereview");
        initAdvertView(images, AppConstant.IMAGE_CACHE);
    }

    private void initAdvertView(List<FileEntity> photos, String saveFullPath) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // The activity itself is passed as the fragment's context.
        ImagePagerTextFragment fragment = new ImagePagerTextFragment(ReviewsImageActivity.this,
                saveFullPath, photos, position);
        // Replacing, rather than adding, keeps a single pager fragment in the container.
        ft.replace(R.id.rentcars_advert_view, fragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume, the first one after onCreate included, so the flag reflects only
        // deletions made after the last return to this screen.
        ImagePagerTextFragment.isDelete = false;
    }

}
