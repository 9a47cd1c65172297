package com.sydato.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend, which can't be had here: one HTTP server on localhost that keeps
 * its data in memory and answers the REST endpoints that the app's Retrofit interfaces call.
 * Each area adds its endpoints with {@link #route}.
 */
public class BackendServer extends Dispatcher {

    /** An endpoint: answers a request whose path matched, with the path's groups. */
    public interface Handler {
        MockResponse handle(RecordedRequest request, Matcher path);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    /** Every request received, in order. */
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    public final GuideBackend guides = GuideBackend.register(this);
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    public final ChatBackend chat;

    public final AdHocScheduleBackend adHocSchedule = AdHocScheduleBackend.register(this);
    public final NetworkingBackend networking = NetworkingBackend.register(this);
    public final LeaderboardBackend leaderboard = LeaderboardBackend.register(this);
    public final FeedBackend feed = FeedBackend.register(this);
    public final SurveyBackend surveys = SurveyBackend.register(this);
    public final MeetingInvitationBackend meetingInvitations = MeetingInvitationBackend.register(this);
    public final AccountBackend accounts = AccountBackend.register(this);
    public final IdentityBackend identity = IdentityBackend.register(this);
    public final DeferredDownloadBackend deferredDownloads = DeferredDownloadBackend.register(this);
    public final AppReviewBackend appReview = AppReviewBackend.register(this);
    public final GuideInviteBackend guideInvites = GuideInviteBackend.register(this);
    public final PermissionBackend permissions = PermissionBackend.register(this);
    public final PrivacyBackend privacy = PrivacyBackend.register(this);
    public final SessionAttendanceBackend sessionAttendance = SessionAttendanceBackend.register(this);
    public final InviteBackend invites = InviteBackend.register(this);

    public BackendServer() {
        server.setDispatcher(this);
        chat = ChatBackend.register(this);
    }

    /** Signs a user in: the token (JWT) that the app sends back as "Authorization: JWT <token>". */
    public String signIn(int userId) {
        String jwt = UUID.randomUUID().toString();
        signIn(jwt, userId);
        return jwt;
    }

    /** Signs a user in with the given token; every stand-in knows the user by it. */
    public void signIn(String jwt, int userId) {
        sessions.put(jwt, userId);
    }

    /** The signed-in user who made a request, or null. */
    public Integer userOf(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        return authorization == null ? null : sessions.get(authorization.replaceFirst("^JWT ", ""));
    }

    /** Adds an endpoint; {@code path} is a regular expression over the path without the query. */
    public BackendServer route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
        return this;
    }

    public void start() throws IOException {
        server.start();
    }

    /** The address to give the app's API host setting. */
    public String url() {
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        String path = request.getRequestUrl().encodedPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(request.getMethod()) && matcher.matches()) {
                return route.handler.handle(request, matcher);
            }
        }
        return new MockResponse().setResponseCode(404);
    }
}
