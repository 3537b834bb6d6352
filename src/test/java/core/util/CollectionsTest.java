/*
 * Tests the collections that Text and RM keep their data in: HashtableFast must keep one entry per
 * key after a removal, a full Queue must survive serialization, and a descending Heap must return
 * its largest key first.
 */
package core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The table, queue and heap that Text and RM keep their data in. */
public class CollectionsTest {
	@Test
	public void hashtableKeepsOneEntryPerKeyPastRemovedSlots() {
		// 11 slots: keys 1 and 12 probe from the same slot
		HashtableFast h = new HashtableFast(1);
		h.put(1, "a");
		h.put(12, "b");
		h.remove(1);
		// Key 12 sits one slot past removed key 1; putting it again must update its entry, not add
		// a second copy in the freed slot, so the size stays 1.
		h.put(12, "c");
		h.put(12, "d");
		assertEquals(1, h.size());
		assertEquals("d", h.remove(12));
		assertNull(h.get(12));
	}

	@Test
	public void fullQueueIsSerializedWhole() throws IOException {
		// Capacity 2 with two puts makes the queue full when it is serialized.
		Queue q = new Queue(2);
		q.put(new int[] {1});
		q.put(new int[] {2});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		q.serialize(new DataOutputStream(out));
		Queue r = Queue.deserialize(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(1, ((int[]) r.get())[0]);
		assertEquals(2, ((int[]) r.get())[0]);
	}

	/**
	 * The timeout turns a heap call that never returns into a failure; the Integer.MAX_VALUE key
	 * must still come out first.
	 */
	@Test(timeout = 5000)
	public void heapTakesTheLargestKey() {
		Heap h = new Heap(3, Heap.SORT_DESCENDING);
		h.insert(5, "five");
		h.insert(Integer.MAX_VALUE, "max");
		h.insert(7, "seven");
		assertEquals("max", h.remove());
		assertEquals("seven", h.remove());
	}
}
