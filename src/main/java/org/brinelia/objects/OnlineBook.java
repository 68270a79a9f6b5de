package org.brinelia.objects;

/**
 * A book of an online catalogue (BookListExtractor); nothing uses it yet.
 */
public class OnlineBook {
}
