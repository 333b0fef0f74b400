/*
 * Checks, inside a Spring Boot test context with async support enabled, that EventMgr passes a
 * named event's arguments to each method annotated with that name, and that a listener's exception
 * reaches the caller. Listeners record each call in a shared static list, which the test then
 * compares in order. One listener bean also has an @Async method, so Spring wraps it in a proxy;
 * this covers delivery to a listener declared on a proxied bean.
 */
package com.ak.event;

import com.ak.event.an.AEventListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest
class EventMgrTest {

    /**
     * Shared by every listener and both tests, so a test must clear it before sending events and
     * then compare against it.
     */
    static final List<String> calls = new ArrayList<>();

    @SpringBootApplication
    @EnableAsync
    @Import({PlainListener.class, ProxiedListener.class})
    static class TestApp {
    }

    static class PlainListener {

        @AEventListener("plain")
        void onPlain(String text, Integer number) {
            calls.add("plain " + text + " " + number);
        }

        @AEventListener("fail")
        void onFail() {
            throw new IllegalStateException("listener failed");
        }
    }

    static class ProxiedListener {

        @Async
        public void later() {
        }

        @AEventListener("proxied")
        void onProxied(String text) {
            calls.add("proxied " + text);
        }
    }

    @Autowired
    EventMgr eventMgr;

    @Autowired
    ProxiedListener proxiedListener;

    @Test
    void sendEventCallsEveryListenerOfTheName() {
        // Spring's generated proxy class names contain "$$", so this confirms that the @Async
        // method made Spring proxy the bean.
        assertTrue(proxiedListener.getClass().getName().contains("$$"));
        calls.clear();
        eventMgr.sendEvent("plain", "a", 1);
        eventMgr.sendEvent("proxied", "b");
        // No method listens for "nobody", so this call must add nothing to the list and must not
        // throw.
        eventMgr.sendEvent("nobody");
        assertEquals(List.of("plain a 1", "proxied b"), calls);
    }

    @Test
    void listenerExceptionReachesCaller() {
        // The listener's IllegalStateException is expected back wrapped in
        // InvocationTargetException, with the original as its cause.
        final InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> eventMgr.sendEvent("fail"));
        assertEquals("listener failed", thrown.getCause().getMessage());
    }
}
