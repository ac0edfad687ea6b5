package com.android.comicsisland.event;

/**
 * Names the book detail event: EventMessage carries this class's simple name as its tag and the
 * book's JSON as its content.
 */
public class BookDetailEvent {
}
