package unnamed;

/**
 * Stand-in for the phone book (PIM) reader service that AppMidlet hands out for eg: nothing in
 * the program calls a member of it.
 */
public final class ContactLister implements eg {
}
