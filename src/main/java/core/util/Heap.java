package core.util;

import core.RM;

import debug.Debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary heap stored in slots 1..mSize, with the children of k at 2k and 2k+1. Keys are compared
 * after multiplying by mSort, so SORT_DESCENDING keeps the largest key on top and SORT_ASCENDING
 * the smallest.
 */
public class Heap {
	public static final int SORT_ASCENDING = -1;
	public static final int SORT_DESCENDING = 1;
	
	private int mSize;
	private int[] mKeys;
	private Object[] mData;
	private int mSort;
	
	public Heap(int pSize, int pSort) {
		// One extra slot because index 0 holds no element and serves as a sentinel for upHeap.
		mKeys = new int[pSize + 1];
		mData = new Object[pSize + 1];
		mSort = pSort;
	}

	/*
	 * Deserialize a heap from a DataInputStream.
	 */
	public static Heap deserialize(DataInputStream dis) throws IOException {
		int size = dis.readInt();
		int sort = dis.readInt();
		int count = dis.readInt();
		// Rejecting MAX_VALUE keeps size + 1 from overflowing in the constructor.
		if (size < 0 || size == Integer.MAX_VALUE || count < 0 || count > size) {
			throw new IOException("Invalid heap size or count");
		}
		Heap heap = new Heap(size, sort);
		heap.mSize = count;
		for (int i = 1; i <= count; i++) {
			heap.mKeys[i] = dis.readInt();
			heap.mData[i] = RM.deserialize(dis);
		}
		return heap;
	}

	private void downHeap(int k) {
		int v;
		int[] keys = mKeys;
		int j;
		int childKey;
		int key = keys[k];
		int kv = mSort * key;
		Object data = mData[k];
		// Nodes beyond mSize / 2 have no children, e.g. with mSize 7 only nodes 1..3 do.
		int halfSize = mSize >> 1;
		while (k <= halfSize) {
			j = k + k;
			// j < mSize checks that a right child exists before comparing the two children.
			if (j < mSize && keys[j] * mSort < keys[j + 1] * mSort) {
				j++;
			}
			childKey = keys[j];
			v = mSort * childKey;
			// On a tie the moving key stays above its child.
			if (kv >= v) {
				break;
			}
			keys[k] = keys[j];
			mData[k] = mData[j];
			k = j;
		}
		mKeys[k] = key;
		mData[k] = data;
	}

	private void upHeap(int k) {
		int v;
		int[] keys = mKeys;
		int i;
		int parentKey;
		int key = keys[k];
		int kv = mSort * key;
		Object data = mData[k];
		// The sentinel's signed value is Integer.MAX_VALUE, so the climb stops at the root; a key
		// equal to it is stopped there by k > 1.
		keys[0] = mSort * Integer.MAX_VALUE;
		i = k >> 1;
		parentKey = keys[i];
		v = mSort * parentKey;
		while (k > 1 && v <= kv) {
			keys[k] = keys[i];
			mData[k] = mData[i];
			k = i;
			i = k >> 1;
			parentKey = keys[i];
			v = mSort * parentKey;
		}
		keys[k] = key;
		mData[k] = data;
	}
	
	/*
	 * Insert an element in the heap.
	 */
	public void insert(int key, Object data) {
		if (mSize >= mKeys.length - 1) {
			Debug.log("insertion on full heap!");
		}
		mSize++;
		mKeys[mSize] = key;
		mData[mSize] = data;
		upHeap(mSize);
	}
	
	public boolean isEmpty() {
		return mSize <= 0;
	}
	
	/*
	 * Peek at the top element of the heap.
	 */
	public Object peek() {
		if (isEmpty()) {
			Debug.log("peek on empty heap!");
		} 
		return mData[1];
	}

	/*
	 * Peek at the top element key of the heap.
	 */
	public int peekKey() {
		if (isEmpty()) {
			Debug.log("peek on empty heap!");
		} 
		return mKeys[1];
	}

	/*
	 * Remove the top element of the heap. The caller must check if the heap is empty before calling remove. Remove on an empty heap is undefined.
	 */
	public Object remove() {
		if (isEmpty()) {
			Debug.log("Remove on empty heap!");
		}
		Object data = mData[1];
		// The last element fills the root and is sifted down.
		mKeys[1] = mKeys[mSize];
		mData[1] = mData[mSize];
		mSize--;
		downHeap(1);
		return data;
	}
	
	/*
	 * Empty the heap.
	 */
	public void removeAll() {
		//cleanup heap and remove possible remaining objects
		for (int i = 0; i <= mSize; i++) {
			mData[i] = null;
			mKeys[i] = 0;
		}
		mSize = 0;
	}
	
	/*
	 * Serialize the heap to a DataOutputStream
	 */
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(mKeys.length - 1);
		dos.writeInt(mSort);
		dos.writeInt(mSize);
		for (int i = 1; i <= mSize; i++) {
			dos.writeInt(mKeys[i]);
			RM.serializeObject(dos, mData[i]);
		}
	}
}
