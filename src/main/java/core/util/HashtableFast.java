package core.util;

import core.RM;

import debug.Debug;

/*
 * Hashtable that provides a lookup based on integer keys.
 */
public class HashtableFast {
	
	/**
	 * Never-used slots hold HT_FREE; removed slots hold HT_FREE_AGAIN. get and remove stop probing
	 * only at HT_FREE, so they search past removed slots. These two values cannot be used as keys.
	 */
	private static final int HT_FREE = Integer.MAX_VALUE;
	private static final int HT_FREE_AGAIN = Integer.MAX_VALUE - 1;
	
	//store extra space for headroom, so we dont get into collisions
	private static final int MAX_HEADROOM = 10;
	
	private int mTableSize;  // needs to be a prime number (larger than mMaxCapacity)
	private int mCapacity;
	private int mMaxCapacity;                // after which we need to resize
	private int[] mKeys;
	private Object[] mData;
	private int mEnumPtr;
	
	public HashtableFast(int size) {
		// Leaves MAX_HEADROOM slots that are never filled. For example, size 20 gives
		// generatePrime(30) = 31 slots and a resize at 21 entries.
		mTableSize = generatePrime(size + MAX_HEADROOM);
		mMaxCapacity = mTableSize - MAX_HEADROOM;
		mKeys = new int[mTableSize];
		mData = new Object[mTableSize];
		RM.fill(mKeys, HT_FREE);
	}

	/*
	 * Return the first prime number that is not smaller than candidate.
	 */
	private int generatePrime(int candidate) {
		boolean done = false;
		while (!done) {
			if (testPrime(candidate)) {
				done = true;
			} else {
				candidate++;
			}
		}
		return candidate;
	}

	/*
	 * Map a key to an index within the bounds of the table.
	 */
	private int getHashKey(int key) {
		// A key and its negation start probing at the same slot.
		if (key < 0) {
			key = -key;
		}
		if (key == HT_FREE || key == HT_FREE_AGAIN) {
			Debug.log("WARNING: invalid hashtable key !!!");
		}
		return key % mTableSize;
	}

	/*
	 * Resize the hashtable with a larger prime number
	 */
	private void resize() {
		int oldTableSize = mTableSize;
		// Grows to the next prime at or above double the size, e.g. 31 becomes generatePrime(62) =
		// 67.
		mTableSize = generatePrime(mTableSize * 2);
		mMaxCapacity = mTableSize - MAX_HEADROOM;
		Debug.log("HashTableFast resizing: " + oldTableSize + " -> " + mTableSize);
		int[] oldKeys = mKeys;
		mKeys = new int[mTableSize];
		RM.fill(mKeys, HT_FREE);
		Object[] oldData = mData;
		mData = new Object[mTableSize];
		// Reset because each put below counts its entry again.
		mCapacity = 0;
		for (int i = 0; i < oldTableSize; i++) {
			int key = oldKeys[i];
			// Only live keys pass this test, so removed slots are dropped during rehashing.
			if (key < HT_FREE_AGAIN) {
				put(key, oldData[i]);
			}
		}
	}

	/*
	 * Test if tested number is prime
	 */
	private boolean testPrime(int i) {
		for (int j = 2; j < i; j++) {
			if (i % j == 0) {
				return false;
			}
		}
		return true;
	}
	
	/*
	 * Increment the key enumeration pointer until an object is found or
	 * the end of the table de reached.
	 */
	public boolean advanceKeyEnumeration() {
		int[] keys = mKeys;
		// Stops on a live slot without moving past it. getKeyEnumeration reads that slot and then
		// advances. Keys come out in slot order, not insertion order.
		while (mEnumPtr < mTableSize) {
			int iKey = keys[mEnumPtr];
			if (iKey != HT_FREE && iKey != HT_FREE_AGAIN) {
				//found something, return
				return true;
			}
			mEnumPtr++;
		}
		return false;
	}
	
	/*
	 * Return the object associated with the key if the key if found in the table
	 */
	public Object get(int iKey) {
		int i = getHashKey(iKey);
		int[] keys = mKeys;
		int probes = 0;
		//if the entry exist, exit loop.
		//if we find a HT_FREE entry during the search, it means that the entry doesnt
		//exist in the list. It is assumed here that clearing the ht entry is done
		//with remove only !
		while (keys[i] != iKey && keys[i] != HT_FREE) {
			i++;
			i %= mTableSize;		
			probes++;
			if (probes > mTableSize) {
				return null; //table full, without our key.
			}
		}		
		//entry was found, return data
		if (keys[i] == iKey) {
			return mData[i];
		} else {
			//entry doesnt exists.
			return null;
		}
	}
	
	/*
	 * Get the next key as an integer. The caller must insure that the enumeration is complete by caling advanceKeyEnumeration.
	 */
	public int getKeyEnumeration() {
		return mKeys[mEnumPtr++];
	}
	
	/*
	 * Put a key value in the table.
	 */
	public void put(int pKey, Object pValue) {
		int i = getHashKey(pKey);
		int[] keys = mKeys;
		//if the entry exist, exit loop.
		//if we find a HT_FREE entry during the search, it means that the entry doesnt
		//exist in the list and so it should be added at that location, or at the first
		//removed slot passed on the way. It is assumed here that clearing the ht entry is
		//done with remove only !
		int free = -1;
		int probes = 0;
		while (keys[i] != pKey && keys[i] != HT_FREE && probes++ < mTableSize) {
			if (free < 0 && keys[i] == HT_FREE_AGAIN) {
				free = i;
			}
			i++;
			i %= mTableSize;
		}
		
		//found a location to set the element; only a new key is counted.
		if (keys[i] != pKey) {
			if (free >= 0) {
				i = free;
			}
			mCapacity++;
		}
		keys[i] = pKey;
		mData[i] = pValue;
		// Resizing at mMaxCapacity keeps free or removed slots, so a new key always finds one.
		if (mCapacity >= mMaxCapacity) {
			resize();
		}
	}
	
	/*
	 * Remove the key and value associated to key. Return the value in case it is required. If the key is found, it is removed from the structure.
	 */
	public Object remove(int pKey) {
		int i = getHashKey(pKey);
		int[] keys = mKeys;
		int probes = 0;
	
		//if the entry exist, exit loop.
		//if we find a HT_FREE entry during the search, it means that the entry doesnt
		//exist in the list. It is assumed here that clearing the ht entry is done
		//with remove only !
		while (keys[i] != pKey && keys[i] != HT_FREE) {
			i++;
			i %= mTableSize;		
			probes++;
			if (probes > mTableSize) {
				return null; //table full, without our key.
			}
		}
		
		//entry was found, return data
		if (keys[i] == pKey) {
			Object o = mData[i];
			mData[i] = null;
			// Marking the slot HT_FREE_AGAIN rather than HT_FREE keeps probe chains intact for
			// keys stored further along.
			keys[i] = HT_FREE_AGAIN;
			mCapacity--;
			return o;
		} else {
			//entry doesnt exists.
			return null;
		}
	}
	
	/*
	 * Reset the hashtable enumeration. Must be called by the user before trying to enumerate.
	 */
	public void resetKeyEnumeration() {
		mEnumPtr = 0;
	}

	/**
	 * @return the number of elements in the hashtable
	 */
	public int size() {
		return mCapacity;
	}
}
