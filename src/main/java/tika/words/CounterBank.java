/*
 * Holds a fixed bank of PartRef slots plus two int values, and moves them to and from a stream in
 * one fixed sequence. readFrom and writeTo walk every slot in the same order, with the two ints
 * placed between counter0x and counter0u, so a bank written by writeTo reads back field for field
 * through readFrom. readPartA and readPartB together read only the leading run of that sequence,
 * through counter0L, and readPartB consumes five slots into throwaway objects. The hasPending
 * methods test the second value of named slot groups for a positive count, and setLevel stores one
 * value into the first value of four slots.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class CounterBank
{
	/**
	 * Declaration order matches stream order in readFrom and writeTo, so adding, removing or
	 * moving a slot means changing both methods, and readPartA or readPartB too if the slot lies
	 * in their range. Package-private slots can be reached from other classes in tika.words;
	 * private ones only through the methods here.
	 */
	PartRef counter1V  = new PartRef();
	PartRef counter1U  = new PartRef();
	PartRef counter1T  = new PartRef();
	PartRef counter1S  = new PartRef();
	PartRef counter1R  = new PartRef();
	PartRef counter1Q  = new PartRef();
	PartRef counter1P  = new PartRef();
	private PartRef counter1O  = new PartRef();
	private PartRef counter1N  = new PartRef();
	PartRef counter1M = new PartRef();
	PartRef counter1L = new PartRef();
	PartRef counter1K = new PartRef();
	PartRef counter1J = new PartRef();
	PartRef counter1I = new PartRef();
	private PartRef counter1H = new PartRef();
	PartRef counter1G = new PartRef();
	PartRef counter1F = new PartRef();
	PartRef counter1E = new PartRef();
	PartRef counter1D = new PartRef();
	PartRef counter1C = new PartRef();
	private PartRef counter1B = new PartRef();
	PartRef counter1A = new PartRef();
	PartRef counter1z = new PartRef();
	PartRef counter1y = new PartRef();
	PartRef counter1x = new PartRef();
	private PartRef counter1w = new PartRef();
	private PartRef counter1v = new PartRef();
	/**
	 * writesA, writesB and writesC are tested together by hasPendingWrites and sit next to each
	 * other in the stream.
	 */
	private PartRef writesA = new PartRef();
	private PartRef writesB = new PartRef();
	private PartRef writesC = new PartRef();
	private PartRef timeouts = new PartRef();
	PartRef counter1q = new PartRef();
	PartRef counter1p = new PartRef();
	PartRef counter1o = new PartRef();
	private PartRef counter1n = new PartRef();
	private PartRef counter1m = new PartRef();
	PartRef counter1l = new PartRef();
	PartRef counter1k = new PartRef();
	private PartRef counter1j = new PartRef();
	private PartRef counter1i = new PartRef();
	PartRef counter1h = new PartRef();
	PartRef counter1g = new PartRef();
	PartRef counter1f = new PartRef();
	PartRef counter1e = new PartRef();
	PartRef counter1d = new PartRef();
	PartRef counter1c = new PartRef();
	PartRef counter1b = new PartRef();
	PartRef counter1a = new PartRef();
	PartRef counter19 = new PartRef();
	private PartRef counter18 = new PartRef();
	PartRef counter17 = new PartRef();
	PartRef counter16 = new PartRef();
	/**
	 * retriesA and retriesB feed hasPendingRetries and are also stored by readPartB.
	 */
	private PartRef retriesA = new PartRef();
	private PartRef retriesB = new PartRef();
	PartRef counter13 = new PartRef();
	/**
	 * The stream position of acks is consumed but not stored by readPartB, so only readFrom
	 * updates it.
	 */
	private PartRef acks = new PartRef();
	PartRef counter11 = new PartRef();
	PartRef counter10 = new PartRef();
	PartRef counter0Z = new PartRef();
	PartRef counter0Y = new PartRef();
	PartRef counter0X = new PartRef();
	PartRef counter0W = new PartRef();
	/**
	 * Like acks, the slot of readsA is skipped by readPartB; readsB and readsC come later than
	 * readPartB reaches.
	 */
	private PartRef readsA = new PartRef();
	private PartRef counter0U = new PartRef();
	private PartRef counter0T = new PartRef();
	private PartRef counter0S = new PartRef();
	private PartRef counter0R = new PartRef();
	private PartRef counter0Q = new PartRef();
	private PartRef counter0P = new PartRef();
	private PartRef counter0O = new PartRef();
	PartRef drops = new PartRef();
	private PartRef flushes = new PartRef();
	PartRef counter0L = new PartRef();
	PartRef counter0K = new PartRef();
	PartRef counter0J = new PartRef();
	PartRef counter0I = new PartRef();
	PartRef counter0H = new PartRef();
	/**
	 * errorsA through errorsF, together with errorsG at the end of the stream, form the seven
	 * slots checked by hasPendingErrors.
	 */
	private PartRef errorsA = new PartRef();
	private PartRef errorsB = new PartRef();
	private PartRef errorsC = new PartRef();
	private PartRef errorsD = new PartRef();
	private PartRef errorsE = new PartRef();
	private PartRef errorsF = new PartRef();
	PartRef counter0A = new PartRef();
	private PartRef readsB = new PartRef();
	private PartRef resets = new PartRef();
	private PartRef counter0x = new PartRef();
	/**
	 * lastSeqA and lastSeqB are the only bare ints in the bank: they are read and written with
	 * readInt and writeInt rather than through PartRef, and neither partial reader touches them.
	 */
	private int lastSeqA;
	private int lastSeqB;
	private PartRef counter0u = new PartRef();
	private PartRef syncs = new PartRef();
	private PartRef readsC = new PartRef();
	PartRef counter0r = new PartRef();
	/**
	 * errorsG is the last slot in the stream and, unlike errorsA to errorsF, is package-private.
	 */
	PartRef errorsG = new PartRef();

	/**
	 * Only the second value of each slot counts; zero or negative means nothing pending. For
	 * example retriesA.second = 0 and retriesB.second = 3 gives true, while 0 and -1 gives false.
	 */
	final boolean hasPendingRetries()
	{
		if((this.retriesA.second > 0) || (this.retriesB.second > 0))
			return true;
		return false;
	}

	/**
	 * True when at least one of the seven error slots has a second value above zero; all seven at
	 * zero or below gives false.
	 */
	final boolean hasPendingErrors()
	{
		if((this.errorsA.second > 0) || (this.errorsB.second > 0) || (this.errorsC.second > 0) || (this.errorsD.second > 0) || (this.errorsE.second > 0) || (this.errorsF.second > 0) || (this.errorsG.second > 0))
			return true;
		return false;
	}

	/**
	 * Same positive test over the three write slots.
	 */
	final boolean hasPendingWrites()
	{
		if((this.writesA.second > 0) || (this.writesB.second > 0) || (this.writesC.second > 0))
			return true;
		return false;
	}

	/**
	 * Same positive test over the three read slots.
	 */
	final boolean hasPendingReads()
	{
		if((this.readsA.second > 0) || (this.readsB.second > 0) || (this.readsC.second > 0))
			return true;
		return false;
	}

	/**
	 * The single-slot checks from here down each test one slot's second value for being above
	 * zero.
	 */
	final boolean hasPendingTimeouts()
	{
		if(this.timeouts.second > 0)
			return true;
		return false;
	}

	final boolean hasPendingAcks()
	{
		if(this.acks.second > 0)
			return true;
		return false;
	}

	/**
	 * drops is package-private, so other classes in the package can change the value this method
	 * reads.
	 */
	final boolean hasPendingDrops()
	{
		if(this.drops.second > 0)
			return true;
		return false;
	}

	final boolean hasPendingSyncs()
	{
		if(this.syncs.second > 0)
			return true;
		return false;
	}

	final boolean hasPendingResets()
	{
		if(this.resets.second > 0)
			return true;
		return false;
	}

	final boolean hasPendingFlushes()
	{
		if(this.flushes.second > 0)
			return true;
		return false;
	}

	/**
	 * Reads every slot in declaration order; the sequence must stay identical to writeTo or every
	 * value after the first mismatch lands in the wrong field.
	 */
	final void readFrom(StreamReader reader)
		throws Exception
	{
		this.counter1V.readFrom(reader);
		this.counter1U.readFrom(reader);
		this.counter1T.readFrom(reader);
		this.counter1S.readFrom(reader);
		this.counter1R.readFrom(reader);
		this.counter1Q.readFrom(reader);
		this.counter1P.readFrom(reader);
		this.counter1O.readFrom(reader);
		this.counter1N.readFrom(reader);
		this.counter1M.readFrom(reader);
		this.counter1L.readFrom(reader);
		this.counter1K.readFrom(reader);
		this.counter1J.readFrom(reader);
		this.counter1I.readFrom(reader);
		this.counter1H.readFrom(reader);
		this.counter1G.readFrom(reader);
		this.counter1F.readFrom(reader);
		this.counter1E.readFrom(reader);
		this.counter1D.readFrom(reader);
		this.counter1C.readFrom(reader);
		this.counter1B.readFrom(reader);
		this.counter1A.readFrom(reader);
		this.counter1z.readFrom(reader);
		this.counter1y.readFrom(reader);
		this.counter1x.readFrom(reader);
		this.counter1w.readFrom(reader);
		this.counter1v.readFrom(reader);
		this.writesA.readFrom(reader);
		this.writesB.readFrom(reader);
		this.writesC.readFrom(reader);
		this.timeouts.readFrom(reader);
		this.counter1q.readFrom(reader);
		this.counter1p.readFrom(reader);
		this.counter1o.readFrom(reader);
		this.counter1n.readFrom(reader);
		this.counter1m.readFrom(reader);
		this.counter1l.readFrom(reader);
		this.counter1k.readFrom(reader);
		this.counter1j.readFrom(reader);
		this.counter1i.readFrom(reader);
		this.counter1h.readFrom(reader);
		this.counter1g.readFrom(reader);
		this.counter1f.readFrom(reader);
		this.counter1e.readFrom(reader);
		this.counter1d.readFrom(reader);
		this.counter1c.readFrom(reader);
		this.counter1b.readFrom(reader);
		this.counter1a.readFrom(reader);
		this.counter19.readFrom(reader);
		this.counter18.readFrom(reader);
		this.counter17.readFrom(reader);
		this.counter16.readFrom(reader);
		this.retriesA.readFrom(reader);
		this.retriesB.readFrom(reader);
		this.counter13.readFrom(reader);
		this.acks.readFrom(reader);
		this.counter11.readFrom(reader);
		this.counter10.readFrom(reader);
		this.counter0Z.readFrom(reader);
		this.counter0Y.readFrom(reader);
		this.counter0X.readFrom(reader);
		this.counter0W.readFrom(reader);
		this.readsA.readFrom(reader);
		this.counter0U.readFrom(reader);
		this.counter0T.readFrom(reader);
		this.counter0S.readFrom(reader);
		this.counter0R.readFrom(reader);
		this.counter0Q.readFrom(reader);
		this.counter0P.readFrom(reader);
		this.counter0O.readFrom(reader);
		this.drops.readFrom(reader);
		this.flushes.readFrom(reader);
		this.counter0L.readFrom(reader);
		this.counter0K.readFrom(reader);
		this.counter0J.readFrom(reader);
		this.counter0I.readFrom(reader);
		this.counter0H.readFrom(reader);
		this.errorsA.readFrom(reader);
		this.errorsB.readFrom(reader);
		this.errorsC.readFrom(reader);
		this.errorsD.readFrom(reader);
		this.errorsE.readFrom(reader);
		this.errorsF.readFrom(reader);
		this.counter0A.readFrom(reader);
		this.readsB.readFrom(reader);
		this.resets.readFrom(reader);
		this.counter0x.readFrom(reader);
		// The two ints are read in place, between counter0x and counter0u, not at the end, so
		// their position is part of the format.
		this.lastSeqA = reader.readInt();
		this.lastSeqB = reader.readInt();
		this.counter0u.readFrom(reader);
		this.syncs.readFrom(reader);
		this.readsC.readFrom(reader);
		this.counter0r.readFrom(reader);
		this.errorsG.readFrom(reader);
	}

	/**
	 * Writes the exact sequence that readFrom consumes, so readFrom on the output restores the
	 * same slots and ints.
	 */
	final void writeTo(StreamWriter writer)
		throws Exception
	{
		this.counter1V.writeTo(writer);
		this.counter1U.writeTo(writer);
		this.counter1T.writeTo(writer);
		this.counter1S.writeTo(writer);
		this.counter1R.writeTo(writer);
		this.counter1Q.writeTo(writer);
		this.counter1P.writeTo(writer);
		this.counter1O.writeTo(writer);
		this.counter1N.writeTo(writer);
		this.counter1M.writeTo(writer);
		this.counter1L.writeTo(writer);
		this.counter1K.writeTo(writer);
		this.counter1J.writeTo(writer);
		this.counter1I.writeTo(writer);
		this.counter1H.writeTo(writer);
		this.counter1G.writeTo(writer);
		this.counter1F.writeTo(writer);
		this.counter1E.writeTo(writer);
		this.counter1D.writeTo(writer);
		this.counter1C.writeTo(writer);
		this.counter1B.writeTo(writer);
		this.counter1A.writeTo(writer);
		this.counter1z.writeTo(writer);
		this.counter1y.writeTo(writer);
		this.counter1x.writeTo(writer);
		this.counter1w.writeTo(writer);
		this.counter1v.writeTo(writer);
		this.writesA.writeTo(writer);
		this.writesB.writeTo(writer);
		this.writesC.writeTo(writer);
		this.timeouts.writeTo(writer);
		this.counter1q.writeTo(writer);
		this.counter1p.writeTo(writer);
		this.counter1o.writeTo(writer);
		this.counter1n.writeTo(writer);
		this.counter1m.writeTo(writer);
		this.counter1l.writeTo(writer);
		this.counter1k.writeTo(writer);
		this.counter1j.writeTo(writer);
		this.counter1i.writeTo(writer);
		this.counter1h.writeTo(writer);
		this.counter1g.writeTo(writer);
		this.counter1f.writeTo(writer);
		this.counter1e.writeTo(writer);
		this.counter1d.writeTo(writer);
		this.counter1c.writeTo(writer);
		this.counter1b.writeTo(writer);
		this.counter1a.writeTo(writer);
		this.counter19.writeTo(writer);
		this.counter18.writeTo(writer);
		this.counter17.writeTo(writer);
		this.counter16.writeTo(writer);
		this.retriesA.writeTo(writer);
		this.retriesB.writeTo(writer);
		this.counter13.writeTo(writer);
		this.acks.writeTo(writer);
		this.counter11.writeTo(writer);
		this.counter10.writeTo(writer);
		this.counter0Z.writeTo(writer);
		this.counter0Y.writeTo(writer);
		this.counter0X.writeTo(writer);
		this.counter0W.writeTo(writer);
		this.readsA.writeTo(writer);
		this.counter0U.writeTo(writer);
		this.counter0T.writeTo(writer);
		this.counter0S.writeTo(writer);
		this.counter0R.writeTo(writer);
		this.counter0Q.writeTo(writer);
		this.counter0P.writeTo(writer);
		this.counter0O.writeTo(writer);
		this.drops.writeTo(writer);
		this.flushes.writeTo(writer);
		this.counter0L.writeTo(writer);
		this.counter0K.writeTo(writer);
		this.counter0J.writeTo(writer);
		this.counter0I.writeTo(writer);
		this.counter0H.writeTo(writer);
		this.errorsA.writeTo(writer);
		this.errorsB.writeTo(writer);
		this.errorsC.writeTo(writer);
		this.errorsD.writeTo(writer);
		this.errorsE.writeTo(writer);
		this.errorsF.writeTo(writer);
		this.counter0A.writeTo(writer);
		this.readsB.writeTo(writer);
		this.resets.writeTo(writer);
		this.counter0x.writeTo(writer);
		// Written at the same point where readFrom expects them, right after counter0x.
		writer.writeInt(this.lastSeqA);
		writer.writeInt(this.lastSeqB);
		this.counter0u.writeTo(writer);
		this.syncs.writeTo(writer);
		this.readsC.writeTo(writer);
		this.counter0r.writeTo(writer);
		this.errorsG.writeTo(writer);
	}

	/**
	 * Reads the first 38 slots, counter1V through counter1k, in the same order as the start of
	 * readFrom; readPartB continues the sequence from counter1j.
	 */
	final void readPartA(StreamReader reader)
		throws Exception
	{
		this.counter1V.readFrom(reader);
		this.counter1U.readFrom(reader);
		this.counter1T.readFrom(reader);
		this.counter1S.readFrom(reader);
		this.counter1R.readFrom(reader);
		this.counter1Q.readFrom(reader);
		this.counter1P.readFrom(reader);
		this.counter1O.readFrom(reader);
		this.counter1N.readFrom(reader);
		this.counter1M.readFrom(reader);
		this.counter1L.readFrom(reader);
		this.counter1K.readFrom(reader);
		this.counter1J.readFrom(reader);
		this.counter1I.readFrom(reader);
		this.counter1H.readFrom(reader);
		this.counter1G.readFrom(reader);
		this.counter1F.readFrom(reader);
		this.counter1E.readFrom(reader);
		this.counter1D.readFrom(reader);
		this.counter1C.readFrom(reader);
		this.counter1B.readFrom(reader);
		this.counter1A.readFrom(reader);
		this.counter1z.readFrom(reader);
		this.counter1y.readFrom(reader);
		this.counter1x.readFrom(reader);
		this.counter1w.readFrom(reader);
		this.counter1v.readFrom(reader);
		this.writesA.readFrom(reader);
		this.writesB.readFrom(reader);
		this.writesC.readFrom(reader);
		this.timeouts.readFrom(reader);
		this.counter1q.readFrom(reader);
		this.counter1p.readFrom(reader);
		this.counter1o.readFrom(reader);
		this.counter1n.readFrom(reader);
		this.counter1m.readFrom(reader);
		this.counter1l.readFrom(reader);
		this.counter1k.readFrom(reader);
	}

	/**
	 * Continues where readPartA stops and reads 35 slot positions through counter0L, storing 30 of
	 * them. The five positions of counter1h, counter1g, counter17, acks and readsA are read into
	 * local objects and dropped, so the stream stays aligned while those fields keep their current
	 * values.
	 */
	final void readPartB(StreamReader reader)
		throws Exception
	{
		this.counter1j.readFrom(reader);
		this.counter1i.readFrom(reader);
		// skip4 takes the position of counter1h and skip0a that of counter1g; both are discarded
		// when the method returns.
		PartRef skip4 = new PartRef();
		skip4.readFrom(reader);
		PartRef skip0a = new PartRef();
		skip0a.readFrom(reader);
		this.counter1f.readFrom(reader);
		this.counter1e.readFrom(reader);
		this.counter1d.readFrom(reader);
		this.counter1c.readFrom(reader);
		this.counter1b.readFrom(reader);
		this.counter1a.readFrom(reader);
		this.counter19.readFrom(reader);
		this.counter18.readFrom(reader);
		// Takes the position of counter17, leaving that field unchanged.
		PartRef skip8 = new PartRef();
		skip8.readFrom(reader);
		this.counter16.readFrom(reader);
		this.retriesA.readFrom(reader);
		this.retriesB.readFrom(reader);
		this.counter13.readFrom(reader);
		// Takes the position of acks, so hasPendingAcks still reflects whatever acks held before
		// this call.
		PartRef skip6 = new PartRef();
		skip6.readFrom(reader);
		this.counter11.readFrom(reader);
		this.counter10.readFrom(reader);
		this.counter0Z.readFrom(reader);
		this.counter0Y.readFrom(reader);
		this.counter0X.readFrom(reader);
		this.counter0W.readFrom(reader);
		// Takes the position of readsA; hasPendingReads keeps seeing the earlier value of readsA.
		PartRef skip1e = new PartRef();
		skip1e.readFrom(reader);
		this.counter0U.readFrom(reader);
		this.counter0T.readFrom(reader);
		this.counter0S.readFrom(reader);
		this.counter0R.readFrom(reader);
		this.counter0Q.readFrom(reader);
		this.counter0P.readFrom(reader);
		this.counter0O.readFrom(reader);
		this.drops.readFrom(reader);
		this.flushes.readFrom(reader);
		// The sequence ends here. counter0K through errorsG and the two ints are not read, so a
		// caller reading with readPartA and readPartB must not expect them to change, and the
		// stream is left positioned before counter0K.
		this.counter0L.readFrom(reader);
	}

	/**
	 * Overwrites only the first value of counter1N, counter1H, counter1M and counter1L; their
	 * second values are untouched, and none of the four is tested by any hasPending method, so
	 * those results do not change.
	 */
	final void setLevel(int level)
	{
		this.counter1N.first = level;
		this.counter1H.first = level;
		this.counter1M.first = level;
		this.counter1L.first = level;
	}
}
