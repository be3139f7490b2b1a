/*
 * Holds the three scope factory singletons in a fixed order.
 */
package com.drarorel.tika.asp.words.internal;

final class MarkerTable {
	
	static  ScopeFactory[] entries = { ListScopeFactory.INSTANCE, 
									   TableScopeFactory.INSTANCE, 
									   FieldScopeFactory.INSTANCE };
}
