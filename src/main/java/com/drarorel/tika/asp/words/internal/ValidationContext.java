/*
 * Carries the shared state of one schema-checking pass from one component check to the next. The
 * owner and the element declarations are fixed at construction, while setContextNode changes the
 * context node as checking moves on. Both maps start empty and are returned live, so checks add
 * entries to them directly and later checks see those entries. Because the maps are HashMaps,
 * putting a second constraint under the same qualified name, or a second component under the same
 * id, replaces the first.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one pass that checks the components of a schema: the schema the components are
 * checked for (their owner once checked), the node the selectors are compiled against, the
 * identity constraints by qualified name (their names must be unique in the namespace), the
 * components by id, and the element declarations a keyref looks its key up in.
 */
public final class ValidationContext {
	private final Object owner;
	private Object contextNode;
	private final Map<QualifiedName, IdentityConstraint> constraints = new HashMap<QualifiedName, IdentityConstraint>();
	private final Map<String, SchemaComponent> idMap = new HashMap<String, SchemaComponent>();
	private final ElementDeclarations elementDeclarations;

	public ValidationContext(Object owner, ElementDeclarations elementDeclarations) {
		this.owner = owner;
		this.elementDeclarations = elementDeclarations;
	}

	/**
	 * The schema whose components are being checked. A component that already belongs to it was
	 * checked in this pass.
	 */
	public final Object getOwner() {
		return owner;
	}

	/**
	 * The node selectors are compiled against; a selector compiled for the same node is not
	 * compiled again.
	 */
	public final Object getContextNode() {
		return contextNode;
	}

	public final void setContextNode(Object value) {
		contextNode = value;
	}

	/**
	 * The identity constraints (key, unique, keyref) checked so far, by expanded name.
	 */
	public final Map<QualifiedName, IdentityConstraint> getConstraints() {
		return constraints;
	}

	/**
	 * The components checked so far, by their id attribute.
	 */
	public final Map<String, SchemaComponent> getIdMap() {
		return idMap;
	}

	public final ElementDeclarations getElementDeclarations() {
		return elementDeclarations;
	}
}
