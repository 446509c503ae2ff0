/*
 * Three callbacks, each handed the ResolverFactory that was added, changed or removed.
 */
package app.value;

public interface Listener {
   void onAdded(ResolverFactory resolverFactory);
   void onChanged(ResolverFactory resolverFactory);
   void onRemoved(ResolverFactory resolverFactory);
}
