package com.sydato.module_common.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sydato.module_common.GuideParams;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;

/**
 * A screen inside a guide. The guide comes from the launch Intent's {@link GuideParams}; without
 * them it is the guide that is open ({@link GlobalsUtil#GUIDE}).
 */
public class GuideActivity extends GuidebookActivity {

    public long guideId = -1;
    public Guide guide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        guideId = GuideParams.containsGuide(extras) ? new GuideParams(extras).getGuideId() : GlobalsUtil.GUIDE_ID;
        guide = GlobalsUtil.GUIDE;
        super.onCreate(savedInstanceState);
    }

}
