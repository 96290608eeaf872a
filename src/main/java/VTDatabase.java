/*
 * Keeps one record per object, with one table per kind: thread, mutex, condition, key and rwlock.
 * Each table pairs a fixed array for ids 1 to 199 with a sorted overflow Vector for all other ids.
 * The getX methods look an id up and, unless lookupOnly is set, create and store a missing record;
 * getObject and lookupObject dispatch to them by a numeric type code. When an overflow Vector
 * fills, flushCache evicts uncoloured records, so a later get may build a fresh record for an id
 * already seen.
 */
import com.dec.vt.lib.NoSuchObjectException;

import java.util.Vector;

/*
 * This class keeps track of all the threads,
 * mutexes, condition variables, keys and rwlocks
 * that are active in the event stream.
 *
 * getThread(long, boolean) returns the ThreadData object
 * associated with the thread identified by the
 * argument.
 */
public class VTDatabase
{
	/**
	 * Set by every constructor call, so getInstance returns the most recently built database, or
	 * null before the first one.
	 */
	private static VTDatabase m_instance;

	public VTDatabase()
	{
		m_instance = this;
	}

	public static VTDatabase getInstance()
	{
		return m_instance;
	}

	private static final int PRIMARY_SIZE = 200;
	private BaseData[]
		m_threadPrimary = new BaseData[PRIMARY_SIZE],
		m_mutexPrimary  = new BaseData[PRIMARY_SIZE],
		m_condPrimary   = new BaseData[PRIMARY_SIZE],
		m_keyPrimary    = new BaseData[PRIMARY_SIZE],
		m_rwlockPrimary = new BaseData[PRIMARY_SIZE];

	private static final int OVERFLOW_SIZE = 50;

	private Vector m_threadOverflow = new Vector(OVERFLOW_SIZE),
		m_mutexOverflow = new Vector(OVERFLOW_SIZE),
		m_condOverflow = new Vector(OVERFLOW_SIZE),
		m_keyOverflow = new Vector(OVERFLOW_SIZE),
		m_rwlockOverflow = new Vector(OVERFLOW_SIZE);

	/**
	 * Ids 1 to 199 index the array directly, with null meaning absent. 0, negative ids and ids of
	 * 200 or more are binary-searched by m_seqNum in the overflow Vector, which relies on
	 * ascending order.
	 */
	private BaseData get(BaseData[] primary, Vector overflow, long id)
	{
		if (id > 0 && id < PRIMARY_SIZE)
		{
			return primary[(int)id];
		}
		// do a binary search
		int min = 0;
		int max = overflow.size()-1;
		int current = 0;
		BaseData bd = null;
		while (min <= max)
		{
			current = (min + max)/2;
			bd = (BaseData)overflow.elementAt(current);
			if (id < bd.m_seqNum)
			{
				max = current - 1;
			}
			else if (id > bd.m_seqNum)
			{
				min = current + 1;
			}
			else
			{
				return bd;
			}
		}
		return null;
	}

	/**
	 * Array slots are simply overwritten. Overflow entries go before the first element with a
	 * larger id(), so an equal id lands after the existing ones, and each overflow insert may
	 * trigger flushCache.
	 */
	private void add(BaseData[] primary, Vector overflow, BaseData bd)
	{
		if (bd.m_seqNum > 0 && bd.m_seqNum < PRIMARY_SIZE)
		{
			primary[(int)bd.m_seqNum] = bd;
		}
		else
		{
			// find the insertion point
			int len = overflow.size();
			for ( int i=0; i<len; ++i )
			{
				if (((BaseData)overflow.elementAt(i)).id() > bd.id())
				{
					// Found it -- insert before that element
					overflow.insertElementAt(bd, i);
					flushCache(overflow);
					return;
				}
			}
			// tack it on at the end
			overflow.addElement(bd);
			flushCache(overflow);
		}
	}

	/**
	 * Unlike lookupObject, this creates a missing record. Codes 18 to 22 select mutex, condition,
	 * thread, key and rwlock, and any other code throws NoSuchObjectException.
	 */
	BaseData getObject(long id, int type)
		throws NoSuchObjectException
	{
		BaseData bd = null;

		switch (type)
		{
		case 18:
			bd = getMutex(id, false); break;
		case 19:
			bd = getCond(id, false); break;
		case 20:
			bd = getThread(id, false); break;
		case 21:
			bd = getKey(id, false); break;
		case 22:
			bd = getRWLock(id, false); break;
		}

		if (bd == null)
		{
			throw new NoSuchObjectException();
		}

		if (bd.m_creationEventNum == 0)
		{
			bd.makeValid();
		}
		return bd;
	}

	/**
	 * A pure lookup that never creates; it returns null for an unknown id or an unrecognised type
	 * code.
	 */
	BaseData lookupObject(long id, int type)
	{
		switch (type)
		{
		case 18:
			return getMutex(id, true); 
		case 19:
			return getCond(id, true);
		case 20:
			return getThread(id, true);
		case 21:
			return getKey(id, true);
		case 22:
			return getRWLock(id, true);
		default:
			break;
		}
		return null;
	}

	/**
	 * With lookupOnly true this only looks up; with false a missing thread is created and stored.
	 */
	ThreadData getThread(long id, boolean lookupOnly)
	{
		ThreadData td = (ThreadData)get(m_threadPrimary, m_threadOverflow, id);
		if (td != null)
		{
			return td;
		}
		else if (lookupOnly)
		{
			return null;
		}
		td = new ThreadData(id);

		add(m_threadPrimary, m_threadOverflow, td);
		return td;
	}

	MutexData getMutex(long id, boolean lookupOnly)
	{
		MutexData md = (MutexData)get(m_mutexPrimary, m_mutexOverflow, id);
		if (md != null)
		{
			return md;
		}
		else if (lookupOnly)
		{
			return null;
		}
		md = new MutexData(id);
		add(m_mutexPrimary, m_mutexOverflow, md);
		return md;
	}

	CondData getCond(long id, boolean lookupOnly)
	{
		CondData cd = (CondData)get(m_condPrimary, m_condOverflow, id);
		if (cd != null)
		{
			return cd;
		}
		else if (lookupOnly)
		{
			return null;
		}
		cd = new CondData(id);
		add(m_condPrimary, m_condOverflow, cd);
		return cd;
	}

	KeyData getKey(long id, boolean lookupOnly)
	{
		KeyData kd = (KeyData)get(m_keyPrimary, m_keyOverflow, id);
		if (kd != null)
		{
			return kd;
		}
		else if (lookupOnly)
		{
			return null;
		}
		kd = new KeyData(id);
		add(m_keyPrimary, m_keyOverflow, kd);
		return kd;
	}

	RWLockData getRWLock(long id, boolean lookupOnly)
	{
		RWLockData rw = (RWLockData)get(m_rwlockPrimary, m_rwlockOverflow, id);
		if (rw != null)
		{
			return rw;
		}
		if (lookupOnly)
		{
			return null;
		}
		rw = new RWLockData(id);
		add(m_rwlockPrimary, m_rwlockOverflow, rw);
		return rw;
	}

	/**
	 * Acts only once the Vector is full (size equals capacity). It then removes up to three
	 * quarters of the entries, uncoloured ones only, scanning from the front; at 50 of 50 it tries
	 * to drop 37. If too few were uncoloured, the capacity is doubled.
	 */
	private void flushCache(Vector vect)
	{
		// check if we really need to flush the cache
		if (vect.size() < vect.capacity())
		{
			return;
		}
		Debug.out.println("Flushing object type " + vect.elementAt(0).getClass()
						   + "  inuse=" + vect.size() + "  max=" + vect.capacity() );
		// flush some uncolored entries
		BaseData bd;
		int desired = 3 * vect.size() / 4;
		for (int i=0; i < vect.size() && desired > 0; i++)
		{
			bd = (BaseData)vect.elementAt(i);
			if (bd.isColored() == false)
			{
				Debug.out.println("Flushing object from cache: " + bd.id()
				    );
				vect.removeElementAt(i);
				desired--;
				// Steps back so the element shifted into slot i is examined next.
				i--;
			}
		}
		if (desired > 0)
		{
			vect.ensureCapacity(2 * vect.capacity());
		}
	}

	/*
	 * flush all the cached information.
	 */
	public void reset()
	{
		// reset the primary arrays
		for (int i = 0; i < PRIMARY_SIZE; ++i)
		{
			// The arrays are cleared in place, while the overflow Vectors below are replaced so
			// that any capacity doubled by flushCache returns to 50.
			m_threadPrimary[i] = null;
			m_mutexPrimary[i] = null;
			m_condPrimary[i] = null;
			m_keyPrimary[i] = null;
			m_rwlockPrimary[i] = null;
		}
		// reset the overflow vectors
		m_threadOverflow = new Vector(OVERFLOW_SIZE);
		m_mutexOverflow = new Vector(OVERFLOW_SIZE);
		m_condOverflow = new Vector(OVERFLOW_SIZE);
		m_keyOverflow = new Vector(OVERFLOW_SIZE);
		m_rwlockOverflow = new Vector(OVERFLOW_SIZE);
	}
}
