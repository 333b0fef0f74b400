package com.ak.event.an;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * the method decorated by the annotation
 * will be listen for executing
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AEventListener {

    /**
     * event name for method decoration
     * use this event name to drive method executing.
     * @return event name
     */
    String value();
}
