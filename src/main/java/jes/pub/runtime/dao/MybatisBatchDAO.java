/*
 * Runs a caller-supplied statement for each element of the handler's data list through one MyBatis
 * BATCH session; the handler decides which mapper method to call, while this method owns opening,
 * flushing, committing and closing.
 */
package jes.pub.runtime.dao;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 以 MyBatis BATCH 执行器批量执行 mapper 语句。
 */
@Repository
public class MybatisBatchDAO {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	/**
	 * 打开 BATCH 会话，取 mapperClass 的 mapper，对 handler.getDatas() 的每个元素调用 handler.doIt，
	 * 最后提交并关闭会话。整批在一个事务中执行，任一语句失败则全部回滚。
	 */
	@Transactional
	public <M, T> void execute(Class<M> mapperClass, BatchHandler<M, T> handler) {
		// BATCH queues statements until flushStatements sends them, and autoCommit false leaves
		// committing to commit() below.
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		try {
			M mapper = session.getMapper(mapperClass);
			for (T data : handler.getDatas()) {
				handler.doIt(mapper, data);
			}
			session.flushStatements();
			session.commit();
		} finally {
			session.close();
		}
	}
}
