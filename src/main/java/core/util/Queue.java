package core.util;

import core.RM;

import debug.Debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * The Queue class represents a first in, first out (FIFO) collection of objects.
 */
public class Queue {
	/**
	 * Circular buffer: mHead is the next slot to read, mTail the next slot to write, and mCount
	 * the number of entries.
	 */
	private int mCount;
	private int mHead;
	private int mTail;
	private int mSize;
	private Object[] mQueue;
	private boolean mResizable;
	private boolean mReuseReferences;

	//create a Queue that can grow dynamically, with allocated space for 32 Objects
	public Queue() {
		this(32);
		// Only the no-argument constructor makes a queue that can grow.
		mResizable = true;
	}
	
	//Create a queue with a fixed size
	public Queue(int pSize) {
		mSize = pSize;
		mQueue = new Object[pSize];
	}
	
	public Queue(int pSize, boolean pReuseReferences) {
		this(pSize);
		mReuseReferences = pReuseReferences;
	}
	
	/*
	 * Deserialize a queue from a DataInputStream.
	 */
	public static Queue deserialize(DataInputStream dis) throws IOException {
		int size = dis.readInt();
		int count = dis.readInt();
		int head = dis.readInt();
		int tail = dis.readInt();
		boolean reuseReferences = dis.readBoolean();
		if (size < 0 || count < 0 || count > size) {
			throw new IOException("Invalid queue size or count");
		}
		// A zero-size queue needs head and tail at 0. Otherwise both must be valid indices so the
		// read loop stays in bounds.
		if (size == 0 ? (head != 0 || tail != 0) : (head < 0 || head >= size || tail < 0 || tail >= size)) {
			throw new IOException("Invalid queue head or tail");
		}
		Queue queue = new Queue(size, reuseReferences);
		queue.mCount = count;
		queue.mHead = head;
		queue.mTail = tail;
		if (reuseReferences) {
			// Reuse mode stores every slot, because empty slots still hold objects for putRef.
			for (int i = 0; i < size; i++) {
				queue.mQueue[i] = RM.deserialize(dis);
			}
		} else {
			for (int n = 0; n < count; n++) {
				queue.mQueue[head] = RM.deserialize(dis);
				if (++head >= size) {
					head = 0;
				}
			}
		}
		return queue;
	}

	/*
	 * Remove and get the object at the head of the Queue.
	 */
	public Object get() {
		if (isEmpty()) {
			Debug.log("Get for empty queue called!");
		}
		Object o = mQueue[mHead];
		// In reuse mode the slot keeps its object so putRef can hand it out again.
		if (!mReuseReferences) {
			mQueue[mHead] = null;
		}
		mHead++;
		mCount--;
		if (mHead >= mSize) {
			mHead = 0;
		}
		return o;
	}
	
	/*
	 * Get the number of objects in the Queue, without emptying it.
	 */
	public int getCount() {
		return mCount;
	}
	
	/*
	 * Check if the Queue is empty.
	 */
	public boolean isEmpty() {
		return mCount == 0;
	}
	
	/*
	 * Peek at the object at head, plus offset without emptying the queue.
	 */
	public Object peek(int offset) {
		if (isEmpty()) { 
			Debug.log("Peek for empty queue called!");
		}
		if (offset > getCount()) {
			Debug.log("Peek read out of bounds!");
		}		
		// offset 0 is the head. The modulo follows the wrap-around.
		return mQueue[(mHead + offset) % mSize];
	}
	
	/*
	 * Peek at the last object at the head of the Queue, without emptying it.
	 */
	public Object peekLast() { 
		return peek(getCount() - 1);
	}
	
	/*
	 * Place object at pos and update reference to the object. You can do this only once. Use it if you permanently set a value and do not want to resize the queue.
	 */
	public void prefill(int pos, Object o) {
		if (pos >= mSize) {
			Debug.log("Queue prefill out of bounds!");
		}
		mQueue[pos] = o;
	}

	/*
	 * Put an object in the queue.
	 */
	public void put(Object o) {
		// Grows one slot before full by doubling. For example, 31 entries in 32 slots become 64
		// slots with the entries at 0..30 and the tail at 31.
		if (mResizable && mCount + 1 >= mSize) {
			int newSize = mSize * 2;
			Object[] newQueue = new Object[newSize];
			int oldIdx = mHead;
			int newIdx = 0;
			// copy the elements in order, following a possible wrap-around
			while (newIdx < mCount) {
				newQueue[newIdx] = mQueue[oldIdx];
				newIdx++;
				oldIdx = (oldIdx + 1) % mSize;
			}
			mHead = 0;
			mTail = newIdx;

			mSize = newSize;
			mQueue = newQueue;
		}

		// A fixed-size queue that is full drops the object and only logs.
		if (mCount < mSize) {
			mQueue[mTail] = o;
			mTail++;
			if (mTail >= mSize) {
				mTail = 0;
			}
			mCount++;
		} else {
			Debug.log("Queue overrun!");
		}
	}
	
	/*
	 * Put a new element at the end of the Queue and return a pointer to this object. Dont forget to set properties and fields. For performance reasons, it doesnt clear previous values.
	 * The bool m_reuseReferences must be set here to true, since the put method wont put properly reused referenced into a hole.
	 */
	public Object putRef() {
		if (mResizable) {
			Debug.log("putting referenced data in resizable queues is not possible!", Debug.LOGLEVEL_ERROR);
		}
		// Returns whatever object already sits in the tail slot, placed by prefill or kept by get
		// in reuse mode. The caller overwrites its fields.
		Object result = mQueue[mTail];
		mTail++;
		if (mTail >= mSize) {
			mTail = 0;
		}
		mCount++;
		if (mCount >= mSize) {
			Debug.log("Queue overrun!");
		}

		return result;
	}

	/*
	 * Serialize the queue to a DataOutputStream
	 */
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(mSize);
		dos.writeInt(mCount);
		dos.writeInt(mHead);
		dos.writeInt(mTail);
		dos.writeBoolean(mReuseReferences);
		if (mReuseReferences) {
			for (int i = 0; i < mSize; i++) {
				RM.serializeObject(dos, mQueue[i]);
			}
		} else {
			int i = mHead;
			// Counted, since a full queue has its tail back at its head.
			for (int n = 0; n < mCount; n++) {
				RM.serializeObject(dos, mQueue[i]);
				i++;
				if (i >= mSize) {
					i = 0;
				}
			}
		}
	}
	
	/*
	 * Set Queue empty, by clearing all its references.
	 */
	public void setEmpty() {
		// Emptying through get nulls the slots, except in reuse mode where the objects stay.
		while (!isEmpty()) {
			get();
		}
	}
}
