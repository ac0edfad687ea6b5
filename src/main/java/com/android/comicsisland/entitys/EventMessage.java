package com.android.comicsisland.entitys;

/**
 * A message on the event bus: who it is for, a type and its data. The subscribers read the
 * addressee as className, receiver, tag or target and the data as data or content: each name
 * holds the same value.
 */
public class EventMessage {
	public String className;
	public String receiver;
	public String tag;
	public String target;
	public int type;
	public String data;
	public String content;

	public EventMessage(String receiver, int type, String data) {
		this(receiver, data);
		this.type = type;
	}

	public EventMessage(String receiver, String content) {
		this.className = receiver;
		this.receiver = receiver;
		this.tag = receiver;
		this.target = receiver;
		this.data = content;
		this.content = content;
	}
}
