package com.sydato.persistence.util;

import com.sydato.models.User;
import com.sydato.persistence.guideset.guide.Guide;

/** What the app has open now: the signed-in user and the current guide. */
public class GlobalsUtil {

    public static User CURRENT_USER;

    public static Guide GUIDE;

    public static long GUIDE_ID = -1;
}
