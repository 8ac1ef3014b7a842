package jes.pub.runtime.dao;

import java.util.List;

/**
 * MybatisBatchDAO 的回调：对 getDatas() 的每个元素调用一次 doIt。
 */
public interface BatchHandler<M, T> {

	void doIt(M mapper, T data);

	/**
	 * An empty list means doIt is never called.
	 */
	List<T> getDatas();
}
