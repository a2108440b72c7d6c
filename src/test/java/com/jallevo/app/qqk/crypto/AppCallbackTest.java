/*
 * Runs AppCallback on real Retrofit calls to a local MockWebServer. Each answer wraps a JSON
 * payload, AES-encrypted with a fixed key and Base64-encoded, in a code/message/key/data envelope.
 * A success code yields a single model, a list or the empty callback. An API error code or an HTTP
 * error reaches apiFailureListener. Once the server is shut down, an earlier cached answer is
 * served or netFailureListener fires.
 */
package com.jallevo.app.qqk.crypto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** A real Retrofit call to a local server answering packed bodies, seen through AppCallback. */
@RunWith(RobolectricTestRunner.class)
public class AppCallbackTest {

    /**
     * The path parameter lets one method reach any path, and every answer is read as a
     * BaseResponse envelope.
     */
    interface Service {
        @GET("{path}")
        Call<BaseResponse> get(@Path("path") String path);
    }

    public static class Goal {
        String id;
        String name;
    }

    /**
     * Sixteen ASCII characters give sixteen key bytes, an AES-128 key.
     */
    private static final String KEY = "0123456789abcdef";

    private final MockWebServer server = new MockWebServer();
    private Service service;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The base URL needs the started server's port, so the server starts first.
        service = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(Service.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(int code, String message, String json) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("key", KEY);
        // The payload is encrypted with the same key that travels in the envelope, then
        // Base64-encoded into a string for the JSON.
        body.put("data", java.util.Base64.getEncoder().encodeToString(Aes.INSTANCE.encrypt$qqk(json, KEY)));
        server.enqueue(new MockResponse().setBody(new Gson().toJson(body)));
    }

    /**
     * Retrofit on Android delivers callbacks through the main looper, so each round idles it.
     * After 500 rounds of 10 ms, about five seconds, it returns whatever is set, which is null if
     * nothing came.
     */
    private static <T> T await(AtomicReference<T> seen) throws InterruptedException {
        for (int i = 0; i < 500 && seen.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return seen.get();
    }

    @Test
    public void modelListAndEmptyAnswers() throws Exception {
        AtomicReference<Goal> model = new AtomicReference<>();
        // Code 100 reaches the model listener; code 102 below goes to apiFailureListener with its
        // message.
        answer(100, "", "{\"id\":\"3\",\"name\":\"乡村全科助理医师\"}");
        service.get("goal").enqueue(new AppCallback<>(Goal.class, goal -> { model.set(goal); return Unit.INSTANCE; }));
        assertEquals("乡村全科助理医师", await(model).name);

        AtomicReference<ArrayList<Goal>> list = new AtomicReference<>();
        answer(100, "", "[{\"id\":\"3\"},{\"id\":\"12\"}]");
        // With the extra 1, the callback parses the data as an array and hands over an ArrayList,
        // here of two.
        service.get("goals").enqueue(new AppCallback<>(Goal.class, 1, goals -> { list.set(goals); return Unit.INSTANCE; }));
        assertEquals(2, await(list).size());
        assertEquals("12", list.get().get(1).id);

        AtomicReference<String> empty = new AtomicReference<>();
        answer(100, "", "{}");
        // Built with a no-argument listener, the callback calls it for the empty "{}" payload.
        service.get("none").enqueue(new AppCallback<>(Goal.class, () -> { empty.set("empty"); return Unit.INSTANCE; }));
        assertEquals("empty", await(empty));
    }

    @Test
    public void apiErrorReachesItsListenerWithTheMessage() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        answer(102, "密码错误", "{}");
        service.get("login").enqueue(new AppCallback<>(Goal.class, goal -> Unit.INSTANCE)
                .apiFailureListener((code, message) -> { error.set(code + " " + message); return Unit.INSTANCE; }));
        assertEquals("102 密码错误", await(error));

        AtomicReference<String> status = new AtomicReference<>();
        server.enqueue(new MockResponse().setResponseCode(500));
        service.get("goal").enqueue(new AppCallback<>(Goal.class, goal -> Unit.INSTANCE)
                .apiFailureListener((code, message) -> { status.set(code + " " + message); return Unit.INSTANCE; }));
        // MockWebServer gives a 500 response the reason phrase "Server Error", which arrives as
        // the message beside the HTTP code.
        assertEquals("500 Server Error", await(status));
    }

    @Test
    public void networkFailureIsServedFromTheCacheOfAnEarlierAnswer() throws Exception {
        AtomicReference<Goal> first = new AtomicReference<>();
        answer(100, "", "{\"id\":\"4\",\"name\":\"临床执业医师\"}");
        service.get("cached").enqueue(new AppCallback<>(Goal.class, goal -> { first.set(goal); return Unit.INSTANCE; }).cache(""));
        await(first);
        server.shutdown();

        AtomicReference<Goal> cached = new AtomicReference<>();
        // After the shutdown this call cannot connect; with cache("") again, the same path gets
        // the model stored from the first answer.
        service.get("cached").enqueue(new AppCallback<>(Goal.class, goal -> { cached.set(goal); return Unit.INSTANCE; }).cache(""));
        assertEquals("临床执业医师", await(cached).name);

        AtomicReference<String> failed = new AtomicReference<>();
        service.get("cached").enqueue(new AppCallback<>(Goal.class, goal -> Unit.INSTANCE)
                .netFailureListener(() -> { failed.set("net"); return Unit.INSTANCE; }));
        // Without cache, the connection failure reaches netFailureListener.
        assertEquals("net", await(failed));

        AtomicReference<String> never = new AtomicReference<>();
        service.get("never").enqueue(new AppCallback<>(Goal.class, goal -> Unit.INSTANCE).cache("")
                .netFailureListener(() -> { never.set("net"); return Unit.INSTANCE; }));
        // Nothing was stored for this path, so even with cache("") the failure reaches
        // netFailureListener. What is stored depends on the request, not only on the cache
        // argument.
        assertEquals("net", await(never));
    }
}
