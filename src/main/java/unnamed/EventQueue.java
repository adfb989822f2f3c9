/*
 * Queues events in a circular array and delivers them on the thread that calls run, which hands
 * each event to the matching subscriber entries in registration order. Producers change queue,
 * head and tail only while holding lock, then notify it so a waiting worker can proceed. A full
 * queue makes dispatch wait on other threads, but the worker thread and dispatchWithPriority grow
 * the array by 20 slots instead.
 */
package unnamed;

import java.util.Vector;

public final class EventQueue implements EventBus, Runnable {
	private Vector subscribers;
	/**
	 * Ring buffer where head is the next slot to read and tail the next slot to write. head ==
	 * tail means empty, and (tail + 1) % length == head means full, so at most length - 1 events
	 * fit (19 at first).
	 */
	private Event[] queue;
	private int head;
	private int tail;
	private Object lock;
	private Thread worker;
	private int running;
	
	public EventQueue() {
		subscribers = new Vector();
        queue = new Event[20];
        head = (tail = 0);
        lock = new Object();
	}
    public final void register(CommandHandler handler, int type) {
		register(handler, type, -1);
	}
    /**
     * Stores the handler as the source of an Event with no data; run finds these entries through
     * subscribers.indexOf, so Event's equality decides which incoming events reach it. The
     * two-argument form passes -1 as subtype.
     */
    public final void register(CommandHandler handler, int type,
			int subtype) {
        subscribers.addElement(new Event(type, subtype, null,
                		handler));
	}
    public final void dispatch(int type, int subtype, Object data) {
        synchronized( lock ) {
            // These calls matter only for their effect on the queue: a 5/5 event removes the
            // second queued 5/5 entry, and a 5/6 event the second queued 5/6 entry.
            if( !removeDuplicate(type, subtype, 5, 5) &&
                !removeDuplicate(type, subtype, 5, 6) ) ;
            Event event = new Event(type, subtype, data, null);
            int next;
            if( (next = ( tail + 1 ) % queue.length)  == head ) {
            	if (Thread.currentThread() == worker) {
					// the worker thread must not block on its own queue, so grow it
					Event[] q = new Event[queue.length + 20];
					// The low part [0, tail) stays put and the high part [head, old length) moves
					// to the end. With length 20, head 15 and tail 14, the new length is 40 and ch
					// = 35, so slots 15..19 move to 35..39; next stays 15, which is now free.
					if (head > tail) {
						int ch = q.length - (queue.length - head);
						System.arraycopy(queue,
								0,
								q,
								0,
								tail);
						System.arraycopy(queue,
								head,
								q,
								ch,
								queue.length - head);
						head = ch;
					} else {
						// Full without wrap means head is 0 and tail is length - 1, so tail may
						// step to the old length, a valid slot now.
						System.arraycopy(queue,
								0,
								q,
								0,
								queue.length);
						next = tail + 1;
					}
					queue = q;
					lock
							.notifyAll();
				} else {
					// next is recomputed after each wake because head may have moved or the array
					// may have grown meanwhile.
					while (next == head) {
						try { 
							lock
									.wait();
						} catch (Exception e) {
							e
									.printStackTrace();
						}
                    	next = ( tail + 1 ) % queue.length;
					}
				}
            }
            queue[tail] = event;
            tail = next;
            lock.notify();
        }
        Thread.yield();
	}
    public final void dispatchWithPriority(int type, int subtype, Object data,
                                      int priority) {
        // Priority 0 takes the normal path, including duplicate removal and blocking when full.
        if( priority == 0 ) {
        	dispatch(type, subtype, data);
            return;
        }
        synchronized( lock ) {
            // This path never waits. A full ring is grown on any thread with the same two copy
            // cases, which leaves one free slot for the insert.
            if( ( tail + 1 ) % queue.length == head ) {
                Event[] q = new Event[queue.length + 20];
                if( head > tail ) {
                    int ch = q.length - ( queue.length - head );
                    System.arraycopy(queue, 0, q, 0, tail);
                    System.arraycopy(queue, head, q, ch, queue.length - head);
                    head = ch;
                } else {
                    System.arraycopy(queue, 0, q, 0, queue.length);
				}
                queue = q;
                lock.notifyAll();
			}
            Event event = new Event(type, subtype, data, priority);
            if( head == tail ) {
                queue[head] = event;
            } else {
                // find the insert position and shift the following events up by one
                int i = head;
                if( head != tail ) {
                	// Inserted before the first queued event with a smaller priority, so priorities run
                	// from largest to smallest.
                	for( ; i != tail; i = ( i + 1 ) % queue.length ) {
                        Event e;
                        if( ( e = queue[i] ) != null &&
							event.priority > e.priority )
							break;
                    }
                }
                // If i == tail the event just fills the free tail slot; otherwise entries from i
                // to tail shift up one. In the last case, with length 20, head 17, tail 3 and i
                // 18, slots 0..2 move to 1..3, slot 19 to 0 and slot 18 to 19, and the event lands
                // in 18.
                if( i != tail ) {
                    if( head < tail ) {
                        int count = tail - i;
                        System.arraycopy(queue, i, queue, i + 1, count);
                    } else if( i < head ) {
                        int count = tail - i;
                        System.arraycopy(queue, i, queue, i + 1, count);
                    } else {
                        System.arraycopy(queue, 0, queue, 1, tail);
                    	queue[0] = queue[queue.length - 1];
                        if( i < queue.length - 1 ) {
                            int count = queue.length - i - 1;
                            System.arraycopy(queue, i, queue, i + 1, count);
						}
					}
				}
                queue[i] = event;
            }
            tail = ( tail + 1 ) % queue.length;
            lock.notify();
        }
        Thread.yield();
	}
	// keeps only the first queued event of the given subtype; true whenever the event matches
	private boolean removeDuplicate(int type, int subtype, int sendIm, int receiveIm) {
		// Acts only when the new event is type 5 with subtype receiveIm. Cleared slots stay null
		// and are skipped by run and by the priority scan.
		if( type == 5 && subtype == receiveIm ) {
            boolean seen = false;
            for( int i = head; i != tail; i = ( i + 1 ) % queue.length ) {
                Event e;
                if( ( e = queue[i] ) != null && e.type == 5 && e.subtype == receiveIm ) {
                    if( seen ) {
                        queue[i] = null;
                        return true;
                    }
                    seen = true;
                }
            }
            return true;
        }
        return false;
    }
    public final void unregister(CommandHandler handler) {
        // Removes each entry whose source is this handler; i-- revisits the index the next entry
        // shifted into.
        for( int i = 0; i < subscribers.size(); i++ ) {
            if( ( (Event)subscribers.elementAt(i) ).source == handler
			)
                subscribers.removeElementAt( i-- );
        }
    }
    public final void run() {
		worker = Thread.currentThread();
        running = 1;
        while( running !=  0 ) {
            Event event;
            synchronized( lock ) {
                while( head == tail ) {
                    try {
						lock.wait();
                    } catch( Exception e ) {
                    	e.printStackTrace();
                    }
				}
                event = queue[head];
                head = ( head + 1 ) % queue.length;
                // head has already passed the null slot, and continue also leaves the synchronized
                // block.
                if( event == null ) continue;
			}
            // Handlers run outside lock, so producers can queue meanwhile.
            int next = subscribers.indexOf(event, 0);
            while( next > -1 ) {
                if( running ==  0 ) break;
                Event e = null;
                try {
                    e = (Event)subscribers.elementAt(next);
					e.source.handleCommand(event.type,
										   event.subtype,
										   event.data);
				} catch (Throwable t) {
					t.printStackTrace();
				}
                // A subscriber unregistered meanwhile shifts the later ones down onto this index.
                synchronized( subscribers ) {
                    if( next < subscribers.size() && subscribers.elementAt(next) == e ) next++;
                }
                next = subscribers.indexOf(event, next);
            }
        }
    }
    public final void stop() {
		// The flag is read before each handler and before each new event, not while run waits on
		// an empty queue.
		running = 0;
	}
}
