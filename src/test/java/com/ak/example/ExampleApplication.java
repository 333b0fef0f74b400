/*
 * Starts a Spring Boot context with EventMgr imported, then uses that bean to dispatch events to
 * Greeter, a component whose annotated method prints one line for each name it receives.
 */
package com.ak.example;

import com.ak.event.EventMgr;
import com.ak.event.an.AEventListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;

/**
 * example application: sends the event "greet" once for each command-line argument
 */
@SpringBootApplication
@Import(EventMgr.class)
public class ExampleApplication {

    @Component
    static class Greeter {

        @AEventListener("greet")
        void greet(String name) {
            System.out.println("Hello, " + name + "!");
        }
    }

    public static void main(String[] args) {
        final EventMgr eventMgr = SpringApplication.run(ExampleApplication.class, args).getBean(EventMgr.class);
        // With no arguments the loop sends nothing, so nothing is printed.
        for (String name : args) {
            eventMgr.sendEvent("greet", name);
        }
    }
}
