package com.norsato;

/**
 * A 2-tuple. A Pair's equality is given by the equality of its second
 * component. That is, to Pair instances are equal if their second components are
 * equal.
 */
public final class Pair {

	/**
	 * 第一对象
	 */
	public final Object first;

	/**
	 * 第二对象
	 */
	public final Object second;

	/**
	 * Hash值
	 */
	private int hash;

	/**
	 * 实例化字对象
	 * 
	 * @param first 第一对象
	 * @param second 第二对象
	 */
	public Pair(final Object first, final Object second) {
		super();
		this.first = first;
		this.second = second;
		this.hash = 0;
	}

	/**
	 * 判断指定字对象的第二对象是否相等,如果条件成立则返回true，否则返回false.
	 * 
	 * @param o 指定字对象
	 * @return the second equals
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Pair)) {
			return false;
		}
		// Only second is compared, so pairs that differ in first are equal. second must not be
		// null, or this call throws.
		return second.equals((((Pair) o).second));
	}

	/**
	 * 返回第二对象的Hash值
	 */
	@Override
	public final int hashCode() {
		if (hash == 0 && second != null) {
			hash = second.hashCode();
		}
		return hash;
	}

	/**
	 * 输出字对象的内容
	 */
	@Override
	public final String toString() {
		return first + "=" + second;
	}

}
