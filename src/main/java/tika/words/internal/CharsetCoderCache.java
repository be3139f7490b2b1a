/*
 * Hands out CharsetDecoder and CharsetEncoder instances that are reused per thread, so callers
 * avoid creating one for each read or write. Each thread keeps its own array of up to 12 coders,
 * ordered from most to least recently used. A hit moves the coder to the front; a miss creates a
 * coder in the last slot, which evicts the least recently used one. Every lookup resets the coder
 * it returns, and a second request for the same charset on the same thread returns that same
 * instance, so a caller must finish with one coder before asking again.
 */
package tika.words.internal;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * A per-thread cache for java.nio.charset decoders and encoders - it prevents allocation on each
 * read/write operation.
 */
public class CharsetCoderCache {
	
	abstract static class ThreadLocalCache {
		
		private ThreadLocal cache = new ThreadLocal();
		private final int capacity;
		
		ThreadLocalCache(int capacity) {
			this.capacity = capacity;
		}
		
		abstract Object create(Object description);
		
		abstract boolean matches(Object type, Object description);
		
		/**
		 * Shifts entries 0..position-1 one slot to the right and puts the chosen entry at 0; e.g.
		 * [A,B,C,D] with position 2 becomes [C,A,B,D].
		 */
		private static void moveToFront(Object[] cache, int position) {
			Object o = cache[position];
			for (int i = position; i > 0; i--)
				cache[i] = cache[i - 1];
			cache[0] = o;
		}

		final Object get(Object description) {
			
			Object[] buffer;
			Object c;
			
			// The array belongs to the calling thread, so no locking is needed. On a thread's
			// first call it is null, and the new all-null array leads straight to creation.
			buffer = (Object[]) cache.get();
			
			//verify if the buffer exists and see if there's a decoder that can answer the request
			if (buffer == null) {
				//create a new buffer
				buffer = new Object[capacity];
				//assign to TLS	
				cache.set(buffer);
			} else {
				//look for a available decoder
				for (int i = 0; i < buffer.length; i++) {
					//1 verify whether a decoder is available;
					if ((c = buffer[i]) != null) {
						//2 verify if the decoder encodes the same charset as requested
						if (matches(c, description)) {
							//3 sort buffer keeping last requested in front
							if (i > 0) {
								moveToFront(buffer, i);
							}
							return c;
						}
					}
				}
			}
			
			// Filled slots always sit at the front, so the last slot is either null or the least
			// recently used coder, and writing it there evicts at most that coder.
			c = create(description);
			//insert response on the last position
			buffer[buffer.length - 1] = c;
			moveToFront(buffer, buffer.length - 1);
			return c;
		}
		
	}
	
	private static ThreadLocalCache decoderCache = new ThreadLocalCache(12) {
		
		final boolean matches(Object charsetDecoder, Object description) {
			
			// A String is compared with the charset's canonical name, so an alias such as "utf-8"
			// misses and creates a second coder for UTF-8; only String and Charset descriptions
			// can ever match.
			if (description instanceof String) {
				return ((CharsetDecoder)charsetDecoder).charset().name().equals((String) description);
			} else if (description instanceof Charset) {
				return ((CharsetDecoder)charsetDecoder).charset().equals((Charset) description);
			} else {
				return false;
			}
		}
		
		final Object create(Object description) {
			
			if (description instanceof String) {
				return Charset.forName((String) description).newDecoder();
			} else if (description instanceof Charset) {
				return ((Charset) description).newDecoder();
			}
			
			assert(false);
			return null;
		}
	};
	
	/** Finds a charset decoder in the cache that can decode for the
	 * specified charset */
	public static CharsetDecoder decoderFor(Object charsetDescription) {
		CharsetDecoder decoder = (CharsetDecoder) decoderCache.get(charsetDescription); 
		decoder.reset(); //reset because a cached decoder may be in an undefined state.
		return decoder;
	}
	
	private static ThreadLocalCache encoderCache = new ThreadLocalCache(12) {
		
		final boolean matches(Object charsetEncoder, Object description) {
			
			if (description instanceof String) {
				return ((CharsetEncoder)charsetEncoder).charset().name().equals((String) description);
			} else if (description instanceof Charset) {
				return ((CharsetEncoder)charsetEncoder).charset().equals((Charset) description);
			} else {
				return false;
			}
		}
		
		final Object create(Object description) {
			
			if (description instanceof String) {
				return Charset.forName((String) description).newEncoder();
			} else if (description instanceof Charset) {
				return ((Charset) description).newEncoder();
			}
			
			assert(false);
			return null;
		}
	};
	
	/** Finds a charset encoder in cache that can encode for the specified charset */
	public static CharsetEncoder encoderFor(Object charsetDescription) {
		CharsetEncoder encoder = (CharsetEncoder) encoderCache.get(charsetDescription);
		// Reset for the same reason as decoders: the cached encoder may still hold state from an
		// earlier use on this thread.
		encoder.reset();
		return encoder;
	}
	
}
