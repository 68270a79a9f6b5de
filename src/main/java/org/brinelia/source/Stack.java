package org.brinelia.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring buffer holding up to size elements. put stores an element and moves the index to the next position,
 * pull moves the index back to the last stored element and returns it.<br>
 * Limitations - no thread safety.
 * */
public class Stack<E> {
	private E[] 	stack;
	int 	size;
	int 	nextIndex;
	int 	count;
	
	public Stack(int size){
		// A size below 1 becomes 1.
		this.size = size > 0 ? size : 1; 
		clean();
	}
	
	/**
	 * When full, put overwrites the oldest element; count never exceeds size.
	 */
	public void put(E el){
		stack[nextIndex] = el;

		nextIndex++;
		count++;
		
		if (count > size){
			count = size;
		}
			if (nextIndex >= size){
			nextIndex = 0;
		}
	}
	
	/**
	 * On an empty stack count stays at 0, yet the index still moves back one slot.
	 */
	public Object pull(){
		
		nextIndex--;
		count--;
		
		if (count < 0) {
			count = 0;
		}
		if (nextIndex < 0){
			nextIndex = size - 1;
		}
		
		E el = stack[nextIndex];
		stack[nextIndex] = null;
		
		return el;
	}

	/**
	 * Returns the newest element without removing it.
	 */
	public Object get() {
		int index = nextIndex;
		index--;
		if (index < 0) {
			index = size - 1;
		}
		return stack[index]; 
	}
	
	public void clean(){
		nextIndex  = 0;
		count = 0;
		stack = (E[]) new Object[size];
	}

	/**
	 * Newest first, skipping empty slots.
	 */
	public List<E> getObjects(){
		List<E> objects = new ArrayList<E>(size);

		int index = nextIndex;

		for (int i = 0; i < size; i++){
			index--;
			if (index < 0){
				index = size - 1;
			}
			if (stack[index] != null){
				objects.add( stack[index] );
			}
		}

		return objects;
	}
	
	public boolean hasElements(){
		return count > 0 ? true : false;
	}
}
