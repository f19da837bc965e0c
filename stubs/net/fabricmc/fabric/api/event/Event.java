// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Listeners in the order they registered; the invoker calls each of them. */
public final class Event<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<>();
	private final T invoker;

	public Event(Function<List<T>, T> invokerFactory) {
		this.invoker = invokerFactory.apply(this.listeners);
	}

	public void register(T listener) {
		this.listeners.add(listener);
	}

	public T invoker() {
		return this.invoker;
	}

	public List<T> listeners() {
		return this.listeners;
	}
}
