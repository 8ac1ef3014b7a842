/*
 * Serves the package feedback and error queries by passing each call straight to one of three
 * MyBatis mappers. The list methods page with RowBounds and pair with count methods that take the
 * same filter map, so one map gives both a page and its total.
 */
package jes.ioc.s.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.T3rDataPackageMapper;
import jes.ioc.dao.fal.T3rPackageColsErrorMapper;
import jes.ioc.dao.fal.T3rPackageTableErrorMapper;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.entity.fal.T3rPackageColsError;
import jes.ioc.entity.fal.T3rPackageTableError;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 包反馈信息及错误信息查询服务
 *
 */
@Service
public class FeedbackService {
    private static final Logger logger =
        Logger.getLogger(FeedbackService.class);
    @Autowired
    private T3rDataPackageMapper t3rDataPackageMapper;
    @Autowired
    private T3rPackageTableErrorMapper t3rPackageTableErrorMapper;
    @Autowired
    private T3rPackageColsErrorMapper t3rPackageColsErrorMapper;


    /**
     * 获取包反馈信息列表
     *
     * @param offset 偏移量
     * @param limit limit
     * @param map map
     * @return List
     */
    public List<T3rDataPackage> getListFeedbackInfo(int offset, int limit,
            Map<String, String> map) {
        // MyBatis skips the first offset rows and returns at most limit rows, so offset 20 with
        // limit 10 gives rows 21 to 30.
        return t3rDataPackageMapper.getFeedbackInfo(new RowBounds(offset,
                limit), map);
    }

    /**
     * 获取包反馈总数
     *
     */
    public int getListFeedbackInfoCount(Map<String, String> map) {
        // Pass the same map as the list query so that the total matches the paged rows.
        return t3rDataPackageMapper.getListFeedbackInfoCount(map);
    }


    /**
     *获取包表级错误信息
     *
     */
    public List<T3rPackageTableError> getListPackageError(int start, int limit,
            Map<String, String> paramsMap) {
        // Same paging as getListFeedbackInfo: start rows are skipped and at most limit rows are
        // returned.
        return t3rPackageTableErrorMapper.getListPackageError(new RowBounds(
                start, limit), paramsMap);
    }

    /**
     *获取包表级错误信息总数
     *
     */
    public int getCountPackageError(Map<String, String> map) {
        return t3rPackageTableErrorMapper.getCountPackageError(map);
    }

    /**
     * 获取包表级错误文件数据
     * @param map 查询条件
     * @return t3rPackageTableError
     */
    public T3rPackageTableError getPackageErrorFile(HashMap<String, String> map) {
        // The result is an untyped list, and only its first element is returned; an empty or null
        // result gives null.
        List fileList = t3rPackageTableErrorMapper.getPackageErrorFile(map);
        if (null != fileList && fileList.size() > 0) {
            return (T3rPackageTableError) fileList.get(0);
        }
        return null;
    }

    /**
     * 获取包字段级错误信息
     * @param reportKey 报文代码
     * @param version 版本号
     * @param statisticDate 统计日期
     * @return List<T3rPackageColsError>
     */
    public List<T3rPackageColsError> getListPackageColsError(String reportKey,
                                                             String version,
                                                             String statisticDate) {
        HashMap params = new HashMap();
        params.put("reportkey", reportKey);
        // Integer.valueOf throws NumberFormatException for a null or non-numeric version before
        // the mapper is called.
        params.put("version", Integer.valueOf(version));
        params.put("statisticDate", statisticDate);
        return t3rPackageColsErrorMapper.getListPackageColsError(params);
    }

    
}
