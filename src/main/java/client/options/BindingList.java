package client.options;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered entries of an int key and a value; adding a key that is already there replaces its value.
 */
public class BindingList<T> implements Iterable<BindingList.BindingEntry<T>>
{
	private final ArrayList<BindingEntry<T>> entries = new ArrayList<BindingEntry<T>>();

	public void add(int key, T value)
	{
		for (BindingEntry<T> e : entries)
		{
			if (e.key == key)
			{
				e.value = value;
				return;
			}
		}
		
		entries.add(new BindingEntry<T>(key, value));
	}

	/** Null when the key is absent. */
	public T get(int key)
	{
		for (BindingEntry<T> e : entries)
		{
			if (e.key == key)
				return e.value;
		}
		
		return null;
	}

	@Override
	public Iterator<BindingEntry<T>> iterator()
	{
		return entries.iterator();
	}

	public static class BindingEntry<T>
	{
		public final int key;
		public T value;

		BindingEntry(int key, T value)
		{
			this.key = key;
			this.value = value;
		}
	}
}
