/*
 * Once Spring has started the application, this component scans every bean for methods carrying
 * AEventListener and files them under the annotation's event name. sendEvent then calls each filed
 * method by reflection with the caller's arguments. Nothing is registered until run finishes, so
 * earlier sendEvent calls find no listeners. For classes whose name contains "$$", annotations are
 * read from the superclass and matched to the proxy's methods by name.
 */
package com.ak.event;

import com.ak.event.an.AEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class EventMgr implements CommandLineRunner {

    @Autowired
    ApplicationContext appContext;

    /**
     * Holds the bean instance together with the method to call on it.
     */
    private class EventInvoker {
        public Object bean;
        public Method method;
    }

    /**
     * Maps an event name to its invokers in scan order; a name is present only if at least one
     * method uses it.
     */
    public HashMap<String, List<EventInvoker>> eventInvokerMap = new HashMap<>();

    @Override
    public void run(String... args) throws Exception {
        final String[] beanDefinitionNames = appContext.getBeanDefinitionNames();
        for (String beanDefinitionName : beanDefinitionNames) {
            final Object bean = appContext.getBean(beanDefinitionName);

            // CGLIB proxies do not carry the annotations, so collect them from the proxied superclass
            final boolean isCglibProxyCls = bean.getClass().getName().contains("$$");
            // Method name to event name, taken from the superclass; overloaded names keep only the
            // last value seen.
            final Map<String, String> anMethodNames = new HashMap<>();
            if (isCglibProxyCls) {
                final Class<?> sourceCls = bean.getClass().getSuperclass();
                final Method[] declaredMethods = sourceCls.getDeclaredMethods();
                for (Method declaredMethod : declaredMethods) {
                    final AEventListener anEvent = declaredMethod.getDeclaredAnnotation(AEventListener.class);
                    if (anEvent != null) {
                        anMethodNames.put(declaredMethod.getName(), anEvent.value());
                    }
                }
            }

            final Method[] declaredMethods = bean.getClass().getDeclaredMethods();
            for (Method declaredMethod : declaredMethods) {
                final AEventListener anEvent = declaredMethod.getDeclaredAnnotation(AEventListener.class);
                // Matching is by name alone, so every proxy method with that name gets registered,
                // including overloads.
                if (anEvent != null || anMethodNames.get(declaredMethod.getName()) != null) {
                    final EventInvoker invoker = new EventInvoker();
                    invoker.bean = bean;
                    invoker.method = declaredMethod;
                    // A direct annotation takes precedence over the superclass name lookup.
                    final String anValue = anEvent == null ? anMethodNames.get(declaredMethod.getName()) : anEvent.value();
                    List<EventInvoker> invokers = eventInvokerMap.get(anValue);
                    if (invokers == null) {
                        invokers = new ArrayList<>();
                        eventInvokerMap.put(anValue, invokers);
                    }
                    invokers.add(invoker);
                }
            }
        }
    }

    /**
     * send event
     * @param event event name
     * @param args parameters transport to the method
     */
    @SneakyThrows
    public void sendEvent(String event, Object... args) {
        final List<EventInvoker> invokers = eventInvokerMap.get(event);
        // An unknown event name is silently ignored.
        if (invokers != null) {
            for (EventInvoker invoker : invokers) {
                invoker.method.setAccessible(true);
                // The arguments must match each method's parameters, or invoke throws;
                // @SneakyThrows rethrows it unchecked, and the remaining listeners are skipped.
                invoker.method.invoke(invoker.bean, args);
            }
        }
    }


}
