package com.lorvalia.user;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Facebook's log-in screen and Graph API, which a test can't reach: it answers for them. */
public final class FacebookShadows {

    /** Keeps the callback the screen registers, for the test to hand it a log-in result. */
    @Implements(LoginManager.class)
    public static class Login {
        static FacebookCallback<LoginResult> callback;

        @Implementation
        protected void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
            Login.callback = callback;
        }
    }

    /** Answers each Graph request at once with the test's JSON. */
    @Implements(GraphRequest.class)
    public static class Graph {
        static JSONObject answer;
        @RealObject private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            request.getCallback().onCompleted(new GraphResponse(request, null, null, answer));
            return null;
        }
    }
}
