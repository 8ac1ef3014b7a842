/*
 * Tests an MTS connection using an MtsSetting bound from the request parameters. It returns true
 * only when connect succeeds. Connect errors are logged and yield false, and disconnect is
 * attempted in the finally block whatever the outcome, with its own errors logged.
 */
package jes.ioc.web.c.fal;

import jes.fal.common.MtsUtil;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.s.fal.FTPMTSService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FTPMTSController {
    private static final Logger logger = Logger.getLogger(FTPMTSController.class);
    @Autowired
    private FTPMTSService FTPMTSService;
    
	/**
	 * 测试 mts系统配置连接
	 * @param mtsSetting
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "ftp/ftpConnectTest.ajax" }, params = { "f=FAL.0305" })
	public boolean ftpConnectTest(MtsSetting mtsSetting){		
		boolean connect = false;
		MtsUtil mu = new MtsUtil(mtsSetting);	
		try {
			connect = mu.connect();
		} catch (Exception e) {
			logger.error("连接失败",e);
			logger.error("",e);
		}finally{
			try {
				mu.disconnect();
			} catch (Exception e) {
				logger.error("",e);
			}
		}	
		return connect;
	}
}
