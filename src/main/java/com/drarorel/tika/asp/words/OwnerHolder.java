/*
 * Mutable holder for one ContainerNode reference, replaceable through setOwner.
 */
package com.drarorel.tika.asp.words;

class OwnerHolder {
	OwnerHolder(final ContainerNode owner) {
		this.owner = owner;
	}

	final ContainerNode getOwner() {

		return (owner);
	}

	final void setOwner(final ContainerNode owner) {

		this.owner = owner;
	}

	private ContainerNode owner;
}
