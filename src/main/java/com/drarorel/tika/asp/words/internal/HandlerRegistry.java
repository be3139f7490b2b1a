/*
 * Keeps a set of factory handlers and dispatches creation requests to them, accepting a result
 * only when exactly one handler answers. The registry holds its own handler map, an enabled flag
 * and a Dispatcher whose separate map stores the factories as keys with null values. Each dispatch
 * asks the factories in map iteration order, passing the registry as context where the call takes
 * one. toSerializable packs this state into a HandlerState, and the Object constructor unpacks it:
 * the outer map is shared, while the dispatcher gets a fresh copy of its factory map.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class HandlerRegistry implements ScopeContext {
	static final class Dispatcher implements ScopeManager {
		Dispatcher(ScopeContext context) {
			// Starts with an empty HashMap of handlers.
			this(context, new HashMap());
		}

		Dispatcher(ScopeContext context, Map map) {
			this.owner = context;
			this.handlers = map;
		}

		@Override
		public final void add(ScopeFactory factory) {
			this.addHandler(factory);
		}

		@Override
		public final void add(ScopeFactory[] factories) {
			ScopeFactory[] items = factories;
			int i = 0;
			while (true) {
				// A null array throws NullPointerException here. Equal factories collapse into one
				// entry, because factories are map keys.
				if (i >= (factories.length)) {
					return;
				}

				ScopeFactory factory = items[i];
				this.addHandler(factory);
				i = i + 1;
			}
		}

		private void addHandler(ScopeFactory factory) {
			// The map serves as a set: only the keys matter, so adding an equal factory twice
			// keeps one entry.
			this.handlers.put(factory, null);
		}

		@Override
		public final void removeHandler(ScopeFactory factory) {
			this.handlers.remove(factory);
		}

		@Override
		public final EvaluableNode dispatch(EvaluableNode source, String text, EvaluableNode[] sources) {
			return this.dispatch(0, source, text, sources);
		}

		@Override
		public final EvaluableNode dispatch(EvaluableNode source, String text) {
			return this.dispatch(1, source, text, null);
		}

		// Yields null when no handler or more than one handler answers.
		private EvaluableNode dispatch(int kind, EvaluableNode source, String text, EvaluableNode[] sources) {
			EvaluableNode result = null;
			Iterator iterator = this.handlers.keySet().iterator();
			while (iterator.hasNext()) {
				EvaluableNode candidate;
				ScopeFactory factory = (ScopeFactory) iterator.next();
				// Returns at the second non-null answer, so later factories are not asked once the
				// request is ambiguous. For example, answers (null, A, B) give null, and (null, A,
				// null) give A.
				if ((candidate = this.dispatchTo(factory, kind, source, text, sources)) != null) {
					if (result == null) {
						result = candidate;
					} else {
						return null;
					}
				}
			}
			return result;
		}

		private EvaluableNode dispatchTo(ScopeFactory factory, int kind, EvaluableNode source, String text, EvaluableNode[] sources) {
			// Kind 0 is the full call with argument nodes and the owning context, and kind 1 is
			// the two-argument call; any other kind throws.
			switch (kind) {
			case 0: {
				return factory.create(source, text, sources, this.owner);
			}
			case 1: {
				return factory.create(source, text);
			}
			}

			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: kind");
		}

		@Override
		public final ValueHolder resolve(ValueHolder holder) {
			return this.dispatchType(0, holder);
		}

		@Override
		public final ValueHolder resolveSimple(ValueHolder holder) {
			return this.dispatchType(1, holder);
		}

		@Override
		public final ValueHolder resolveAlt(ValueHolder holder) {
			return this.dispatchType(2, holder);
		}

		// Yields null when no handler or more than one handler answers.
		private ValueHolder dispatchType(int kind, ValueHolder holder) {
			// Same one-answer rule as node dispatch: the first non-null candidate wins unless a
			// second one appears.
			ValueHolder result = null;
			Iterator iterator = this.handlers.keySet().iterator();
			while (iterator.hasNext()) {
				ValueHolder candidate;
				ScopeFactory factory = (ScopeFactory) iterator.next();
				if ((candidate = this.dispatchTypeTo(factory, kind, holder)) != null) {
					if (result == null) {
						result = candidate;
					} else {
						return null;
					}
				}
			}
			return result;
		}

		private ValueHolder dispatchTypeTo(ScopeFactory factory, int kind, ValueHolder holder) {
			// Kind 0 passes the owning context, kind 1 passes only the holder, and kind 2 calls
			// createAlt with the context.
			switch (kind) {
			case 0: {
				return factory.create(holder, this.owner);
			}
			case 1: {
				return factory.create(holder);
			}
			case 2: {
				return factory.createAlt(holder, this.owner);
			}
			}

			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: kind");
		}

		final Map getHandlers() {
			return this.handlers;
		}

		private Map handlers;

		private ScopeContext owner;

	}

	private static class HandlerState {
		HandlerState(boolean enabled, Map handlers, Map registry) {
			this.handlers = handlers;
			// Copies the dispatcher map at capture time, so later add or remove calls on the live
			// dispatcher do not change the saved state.
			this.copy = new HashMap(registry);
			this.enabled = enabled;
		}

		final boolean isEnabled() {
			return this.enabled;
		}

		final Map getHandlers() {
			return this.handlers;
		}

		final Map copyHandlers() {
			// Each restore gets its own copy, so several registries rebuilt from one state do not
			// share a factory map.
			return new HashMap(this.copy);
		}

		private Map handlers;
		private Map copy;
		private boolean enabled;
	}

	HandlerRegistry(boolean enabled) {
		this.handlers = new HashMap();
		// Passing this makes the registry the context that factories receive on full and alternate
		// dispatch.
		this.dispatcher = new Dispatcher(this);
		this.enabled = enabled;
	}

	HandlerRegistry(Object object) {
		Object rawState = object;
		// Accepts the object produced by toSerializable.
		HandlerState state = NodeUtils.cast(rawState, HandlerState.class);
		this.handlers = state.getHandlers();
		this.dispatcher = new Dispatcher(this, state.copyHandlers());
		this.enabled = state.isEnabled();
	}

	final Object toSerializable() {
		return new HandlerState(this.enabled, this.handlers, this.dispatcher.getHandlers());
	}

	@Override
	public final Map getHandlers() {
		return this.handlers;
	}

	@Override
	public final ScopeManager getDispatcher() {
		return this.dispatcher;
	}

	@Override
	public final boolean isEnabled() {
		return this.enabled;
	}

	private Map handlers;
	private Dispatcher dispatcher;
	private boolean enabled;

}
