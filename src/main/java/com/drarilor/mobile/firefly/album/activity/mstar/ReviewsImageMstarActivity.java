/*
 * Shows a paged, full-screen view of camera images: it reads a List of FileNode and a start index
 * from the intent extras and hands them, with AppConstant.IMAGE_CACHE as cache path, to an
 * ImagePagerTextMstarFragment placed in R.id.rentcars_advert_view. Each resume clears that
 * fragment's static isDelete flag.
 */
package com.drarilor.mobile.firefly.album.activity.mstar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseFragmentActivity;
import com.drarilor.mobile.firefly.util.AppConstant;

import java.util.List;

public class ReviewsImageMstarActivity extends BaseFragmentActivity {
    // 图片的位置
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_review);
        MyApplication.addCameraActivity(this);
        Intent intent = getIntent();
        // getExtras() is expected non-null; a missing "imageposition" gives 0.
        position = intent.getExtras().getInt("imageposition");
        @SuppressWarnings("unchecked")
        List<FileNode>  uriList = (List<FileNode>) intent.getExtras().getSerializable("imagereview");
        initAdvertView(uriList, AppConstant.IMAGE_CACHE);
    }

    private void initAdvertView(List<FileNode> uriList, String cacahePath) {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        Fragment fragment = new ImagePagerTextMstarFragment(this, cacahePath,
                uriList, position);
        // replace removes any fragment already in the container; commit is applied asynchronously.
        fragmentTransaction.replace(R.id.rentcars_advert_view, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, the first included, so it reads true only if set after this
        // point.
        ImagePagerTextMstarFragment.isDelete = false;// 判读是否删除预览照片
    }
}
