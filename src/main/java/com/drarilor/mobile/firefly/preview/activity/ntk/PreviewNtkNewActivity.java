package com.drarilor.mobile.firefly.preview.activity.ntk;

import com.drarilor.mobile.firefly.util.StringNtkUtil;

/**
 * The Firefly8 preview: PreviewNtkActivity with the 7-mode wheel its selectMode cases 2-6 serve.
 */
public class PreviewNtkNewActivity extends PreviewNtkActivity {

    @Override
    protected String[] getModeArr() {
        return StringNtkUtil.getModeNtkNewArr(this);
    }
}
