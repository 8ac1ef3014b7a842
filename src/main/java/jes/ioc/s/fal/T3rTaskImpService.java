/*
 * Passes calls through to T3rTaskImpMapper. One method returns getListBuocmonth for an object code
 * and subsystem id, and the other returns getListBuocmonth2, which takes no parameters.
 */
package jes.ioc.s.fal;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.T3rTaskImpMapper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class T3rTaskImpService {
    private static final Logger logger = Logger.getLogger(T3rTaskImpService.class);
    @Autowired
    private T3rTaskImpMapper t3rTaskImpMapper;

    public List<String> getListBuocmonthByObjcode(String ObjCode, String ssId) {
        // The arguments go to the mapper in the same order they arrive, object code first and
        // subsystem id second.
        return t3rTaskImpMapper.getListBuocmonth(ObjCode, ssId);
    }

    public List<Map<String, String>> getListBuocmonth2() {
        return t3rTaskImpMapper.getListBuocmonth2();
    }
}
