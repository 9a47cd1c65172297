/*
 * Holds the open guide, its owner, the signed-in user and the session as plain mutable statics
 * with no locking; GUIDE and GUIDE_ID are set separately.
 */
package com.sydato.persistence.util;

import com.sydato.models.User;
import com.sydato.persistence.guideset.guide.Guide;

/** What the app has open now: the guide, its owner, the signed-in user and the session shown. */
public class GlobalsUtil {

    public static Guide GUIDE;
    public static long GUIDE_ID;
    /** The id of the guide's owner, to whom analytics of the guide go. */
    public static long GUIDE_OWNER_ID;
    public static User CURRENT_USER;
    public static long CURRENT_SESSION_ID;
}
