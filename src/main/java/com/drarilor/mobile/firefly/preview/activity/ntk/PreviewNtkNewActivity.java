package com.drarilor.mobile.firefly.preview.activity.ntk;

import com.drarilor.mobile.firefly.util.StringNtkUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The Firefly8 preview: PreviewNtkActivity with the 7-mode wheel and the sub-mode of each item.
 */
public class PreviewNtkNewActivity extends PreviewNtkActivity {

    @Override
    protected String[] getModeArr() {
        return StringNtkUtil.getModeNtkNewArr(this);
    }

    @Override
    protected List<Integer> getModeTypes() {
        return Arrays.asList(3, 4, 5, 6, 1, 7, 8);
    }
}
