/*
 * Checks on a schedule which MTS settings are due and generates their packages through
 * ReportGenerateService. run tests each setting's day range and time slots. runTask turns one
 * setting into the org, date and report lists that generatePackage expects, and maps CRD and CRX
 * to COT reports.
 */
package jes.ioc.s.fal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jes.ioc.dao.fal.MtsSettingDAO;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.s.uform.UReportManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 根据配置的日期范围和具体时间生成报文。<br>
 * 定期扫描一遍，看看哪个机构的那家系统到期生成报文。<br>
 */
@Service
public class ReportGenerationTaskTemplate extends jes.pub.runtime.Runnable{
	private static final Logger logger = Logger.getLogger(ReportGenerationTaskTemplate.class);
    @Autowired
    private ReportGenerateService reportGenerateService;
    @Autowired
    private MtsSettingDAO mtsSettingMapper;
    @Autowired
    private T3rTaskImpService t3rTaskImpService;
    @Autowired
    private UReportManager uReportManager;
    
    /**
     * Uses today as the data date.
     */
    public String runTask(MtsSetting ms) {
        return this.runTask(ms, DateUtil.getToday());
    }
    
    /**
     * @param dataDate  数据日期，为空时取当天
     */
    public String runTask(MtsSetting ms, String dataDate){
        // A blank data date is replaced with today.
        if (StringUtil.isBlank(dataDate)) {
            dataDate = DateUtil.getToday();
        }

        String ssId = ms.getSs_id(); 
        //机构代码
        String objcode = ms.getObjcode();
        List<String> orgs = new ArrayList<String>();
        orgs.add(objcode);
        // Scheduled runs record an empty creator.
        String creator = "";
        List<String> dates = new ArrayList<String>();
        List<String> reportIds = uReportManager.getBussReportIds(ssId);
        // FAL takes its dates from t3rTaskImpService and ignores dataDate; every other subsystem
        // uses the single given date.
        if(null != ssId && "FAL".equals(ssId)){
            dates = t3rTaskImpService.getListBuocmonthByObjcode(objcode, ssId);
        }else{
            dates.add(dataDate);
        }
		// CRD and CRX generate with sysType COT, which selects the reports and templates, while
		// their own ssId still picks the MTS setting, sequence key and auto upload.
		if ("CRD".equals(ssId) || "CRX".equals(ssId)) {
			// 信用卡子系统、个人征信子系统的报文统一用COT子系统的
			String cotSsId = "COT";
			List<String> cotReportIds = uReportManager
					.getBussReportIds(cotSsId);
			List<String> crdReportIds = new ArrayList<String>();
			crdReportIds.add("COT_CREDIT_WITHDRAW");
			crdReportIds.add("COT_DEBIT_WITHDRAW");
			// CRD gets exactly the two withdraw reports; CRX gets all COT reports except those
			// two.
			if ("CRD".equals(ssId)) {
				// 信用卡子系统只生成个人信用卡报表
				cotReportIds = crdReportIds;
			} else if ("CRX".equals(ssId)) {
				// 个人征信子系统不生成信用卡报表
				cotReportIds.removeAll(crdReportIds);
			}
			return reportGenerateService.generatePackage(orgs, dates, cotReportIds, cotSsId, creator, ssId);
		}else{
			return reportGenerateService.generatePackage(orgs, dates, reportIds, ssId, creator);
		}
        
    }
    
    /*定时任务，检测当前MTS是否满足自动生成条件。
     * 1.当天在配置的日期范围内且已到配置的时间点，则开启生成流程
     * 2.不满足，则此流程结束
     * @param dataDate 数据日期
     * */
    public void run(String dataDate){
        // Every MTS setting is checked on each call.
        List<MtsSetting> listmts = mtsSettingMapper.getMtsSettingList();
        String autodo_s_dt = "";
        String autodo_e_dt = "";
        String autodotime = "";
        int   datecount = 0;
        for(MtsSetting child:listmts){
            // The value from DateUtil.getTodayDay is compared as an integer, inclusively, with the
            // configured start and end; for example start 1 and end 10 cover 1 through 10.
            datecount = DateUtil.getTodayDay();
            autodo_s_dt = child.getAutodo_s_dt();
            autodo_e_dt = child.getAutodo_e_dt();
            autodotime = child.getAutodotime();
            boolean isAuto = false;
            // A setting missing any of the three values is skipped.
            if(StringUtil.isEmpty(autodo_s_dt) || StringUtil.isEmpty(autodo_e_dt) || StringUtil.isEmpty(autodotime)){// 3个参数中有一个是空
                continue;
            }
            int  startDate = Integer.parseInt(autodo_s_dt);
            int  endDate =Integer.parseInt(autodo_e_dt);
            // Slots are separated by semicolons, each in HH:mm form, such as 08:30;14:00.
            String[] times=  autodotime.split(";");
            Date now = new Date();
            if(datecount >= startDate  && datecount <=endDate){
                for(String to:times){
                    String  targettime=""; 
                    // The hour is read from the first two characters and the minute from the
                    // fourth onward. A slot later than 23:50 is dated the following day, so it is
                    // not yet reached on the current day.
                    if(Integer.parseInt(to.substring(0,2))==23 && Integer.parseInt(to.substring(3))>50) {
                        targettime = DateUtil.getOffsetDay(1) + " " + to + ":00";
                    }else {
                        targettime = DateUtil.getToday()  + " " + to + ":00";
                    }   
                    Date target = DateUtil.formatJavaDateTime(targettime, "yyyy-MM-dd HH:mm:ss");
                    // The first slot already passed is enough; the setting then runs once for this
                    // call, and a later call after that slot runs it again.
                    if(target.getTime() <= now.getTime()){
                        isAuto = true;
                        break;
                    }
                }
               if(isAuto){
                   runTask(child, dataDate);
               }
            }
        }
    }
    
}
