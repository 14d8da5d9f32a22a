/*
 * Rewraps each named component from a registrar so that its factory runs between Tracer.push and
 * Tracer.pop with the component's name. Unnamed components pass through unchanged, and the list
 * keeps the registrar's order.
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import components.DependencyContainer;
import components.RegisteredComponent;
import components.RegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentProcessor implements RegistrarProcessor {

  @Override
  public List<RegisteredComponent<?>> processComponents(ComponentRegistrar registrar) {
    List<RegisteredComponent<?>> processedComponents = new ArrayList<>();
    for (RegisteredComponent<?> component : registrar.getComponents()) {
      String name = component.getName();
      if (name != null) {
        // Named components get a factory that runs inside a trace section
        RegisteredComponent original = component;
        // withFactory gives a new component, and the lambda captures the original, so the
        // original's factory is the one that runs.
        component = original.withFactory(container -> runWithTrace(name, original, container));
      }
      processedComponents.add(component);
    }
    return processedComponents;
  }

  private static Object runWithTrace(String name, RegisteredComponent<?> component, DependencyContainer container) {
    try {
      Tracer.push(name);
      return component.getFactory().create(container);
    } finally {
      Tracer.pop();
    }
  }
}
