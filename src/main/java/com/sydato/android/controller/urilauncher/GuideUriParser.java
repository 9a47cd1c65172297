package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Reads the app's addresses: gb://guide/{guideId}/{module}/..., gb://space/{uid}/guide/{guideId},
 * and web addresses.
 */
public class GuideUriParser {

    public static final String GUIDE = "guide";
    public static final String WEB = "web";

    public GuideUriParser(Context context) {
    }

    /**
     * The module an address opens: the segment after the guide id of a gb://guide address
     * ("guide" for the guide itself), "web" for a web address, otherwise the address's host.
     */
    public String getModuleFromUrl(String url) {
        return module(url);
    }

    public static String module(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return WEB;
        }
        List<String> path = guidePath(uri);
        if (path == null) {
            return uri.getHost() == null ? "" : uri.getHost();
        }
        return path.size() > 1 ? path.get(1) : GUIDE;
    }

    /** The guide id of a gb://guide or gb://space/{uid}/guide address, or -1. */
    public static int guideId(String url) {
        List<String> path = url == null ? null : guidePath(Uri.parse(url));
        try {
            return path == null || path.isEmpty() ? -1 : Integer.parseInt(path.get(0));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The space uid of a gb://space address, or null. */
    public static String spaceUid(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || !"gb".equals(uri.getScheme()) || !"space".equals(uri.getHost())
                || uri.getPathSegments().isEmpty()) {
            return null;
        }
        return uri.getPathSegments().get(0);
    }

    /** The path segments after gb://guide/ (the guide id first), or null for other addresses. */
    private static List<String> guidePath(Uri uri) {
        if (!"gb".equals(uri.getScheme())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if ("guide".equals(uri.getHost())) {
            return segments;
        }
        if ("space".equals(uri.getHost()) && segments.size() > 2 && "guide".equals(segments.get(1))) {
            return segments.subList(2, segments.size());
        }
        return null;
    }
}
