/*
 * Holds a RoutingSlip's recipients in insertion order. getRecipient reads by zero-based index, and
 * getCount bounds the loop in write.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.CommonUtil;

final class RoutingSlipRecipientList
{
	public final RoutingSlipRecipient getRecipient(int index)
	{
		// An index outside 0 to getCount() - 1 makes ArrayList.get throw
		// IndexOutOfBoundsException.
		return this.recipients.get(index);
	}
	
	final void add(RoutingSlipRecipient recipient)
	{
		NodeUtils.addItem(this.recipients, recipient);
	}

	final int getCount()
	{
		return this.recipients.size();
	}

	private ArrayList<RoutingSlipRecipient> recipients = new ArrayList<RoutingSlipRecipient>();
}
