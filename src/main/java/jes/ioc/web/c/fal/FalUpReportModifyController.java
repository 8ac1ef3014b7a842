/*
 * Serves the screen for modifying re-submitted reports, plus its paged data grid. upReportModify
 * collects the report names, institutions and data dates for a subsystem into one map. It merges
 * that map into a JS template, and the page script is returned under "content". For "FAL" it calls
 * the unscoped service methods; every other ssId gets the ssId-filtered institution list and the
 * other date list. getUpReportModify counts and fetches one page using the same criteria. It then
 * writes institution names into each row, and for order "Second" it also replaces the check and
 * send status codes with their dictionary values.
 */
package jes.ioc.web.c.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.uform.CommonDao;
import jes.ioc.s.fal.FalDataOperateTmpService;
import jes.ioc.s.uform.ContentProvider;
import jes.pub.entity.Inst;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.DictionaryService;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 类名：FalUpReportModifyController
 * 说明：上报修改
 */
@Controller
public class FalUpReportModifyController {

    @Autowired
    private FalDataOperateTmpService dataOperateTmpService;

    @Autowired
    private ContentProvider contentProvider;

    @Autowired
    private InstMapper instMapper;

    @Autowired
    private DictionaryService dictionaryService;

    @Autowired
    private CommonDao commonDao;

    /**
     * 描述：显示上报修改页面
     *
     * @param model
     * @param ssId  子系统ID
     * @return
     */
    @RequestMapping(value="upReportModify.do",params={"f=*.0209"})
    public String upReportModify(ModelMap model
                         , @RequestParam("ssId") String ssId) {
        Map viewData = new HashMap();
        viewData.put("ssId", ssId);
        //获取包含该子系统的报表名称列表
        List reporttableList = commonDao.getReportNamesBySsId(ssId);
        viewData.put("reporttableList", reporttableList);
        List organList;
        // Only the exact string "FAL" picks the unfiltered institution list; any other ssId,
        // including null, goes to the ssId overload.
        if ("FAL".equals(ssId)) {
            organList = dataOperateTmpService.getInstList();
        } else {
            organList = dataOperateTmpService.getInstList(ssId);
        }
        viewData.put("organList", organList);
        List dataDateList;
        // The same "FAL" test picks the date source: getDataDateList for FAL and
        // getPre10DataDateList for all other subsystems.
        if ("FAL".equals(ssId)) {
            dataDateList = dataOperateTmpService.getDataDateList();
        } else {
            dataDateList = dataOperateTmpService.getPre10DataDateList();
        }
        viewData.put("dataDateList", dataDateList);
        viewData.put("tabCreator", contentProvider.getTabCreatorScript(ssId));
        // The view name is always "nojsp", and the merged template text is the only page content
        // placed in the model.
        model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/falUpReportModify.js", viewData));
        return "nojsp";
    }

    /**
     * 描述：获取上报修改记录
     *
     * @param start    开始序号
     * @param limit    数据量限制
     * @param criteria 重新上报请求参数
     * @return
     */
    @RequestMapping(value = "getUpReportModify.ajax", params = {"f=*.0209"})
    @ResponseBody
    public Map<String, Object> getUpReportModify(@RequestParam("start") int start
            , @RequestParam("limit") int limit
            , @RequestParam HashMap<String, String> criteria) {
        HashMap result = new HashMap();
        // Count and page are separate queries on the same criteria, so count is the total across
        // all pages, not the size of this page. Because the map is bound with @RequestParam,
        // criteria also holds start, limit, order and every other request parameter.
        int count = dataOperateTmpService.getUpReportModifyCount(criteria);
        // RowBounds takes an offset and a row limit; for example, start 20 and limit 10 returns
        // the rows at offsets 20 to 29.
        List upReportModifys = dataOperateTmpService.getUpReportModifys(new RowBounds(start, limit), criteria);
        // The cached bank map is keyed by organ key, and each row's GB_ORGANKEY is looked up in it
        // to fill GB_ORGANNAME.
        Map<String, Inst> allBank = Login.getCachedBank(instMapper);
        //排序号为一序的情况
        if (!"Second".equals(criteria.get("order"))) {
            // Each row is a mutable map that is changed in place, so the list returned to the
            // client is the same list the service produced.
            for (Object object : upReportModifys) {
                Map upReportModify = (Map) object;
                upReportModify.put("GB_ORGANNAME", (allBank.get(upReportModify.get("GB_ORGANKEY"))).getInstName());
            }
        } //排序号为二序的情况，同时翻译审核状态和发送状态
        else {
            // Both dictionaries map a status code to an entry map, and that entry's "value" holds
            // the text shown in place of the code.
            Map check_stat_dict = dictionaryService.getDictMapFromCache("FAL_CHECK_STAT");
            Map send_stat_dict = dictionaryService.getDictMapFromCache("FAL_SEND_STAT");
            for (Object object : upReportModifys) {
                Map upReportModify = (Map) object;
                // The code is trimmed before lookup, so a stored "1 " still matches the dictionary
                // key "1".
                upReportModify.put("GB_CHECK_STAT", ((Map) check_stat_dict.get(upReportModify.get("GB_CHECK_STAT").toString().trim())).get("value"));
                upReportModify.put("GB_SEND_STAT", ((Map) send_stat_dict.get(upReportModify.get("GB_SEND_STAT").toString().trim())).get("value"));
                upReportModify.put("GB_ORGANNAME", (allBank.get(upReportModify.get("GB_ORGANKEY"))).getInstName());
            }
        }
        // The client reads the keys "count" and "upReportModifys" from this map.
        result.put("count", count);
        result.put("upReportModifys", upReportModifys);
        return result;
    }
}
