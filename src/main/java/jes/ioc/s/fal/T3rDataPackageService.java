/*
 * Stores and reads data package records and the XML files that belong to them. getDataPackage
 * lists the packages for a subsystem, data date and send state. It relabels each package's files
 * as .zip, adds the send-status label from a dictionary, and builds a map from each packagenum to
 * its file names.
 */
package jes.ioc.s.fal;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.T3rDataPackageMapper;
import jes.ioc.dao.fal.T3rDataPackageXMLMapper;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.entity.fal.T3rDataPackageXML;
import jes.subsystem.s.DictionaryService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class T3rDataPackageService {
    private static final Logger logger = Logger.getLogger(T3rDataPackageService.class);
    @Autowired
    private T3rDataPackageMapper t3rDataPackageMapper;
    @Autowired
    private T3rDataPackageXMLMapper t3rDataPackageXMLMapper;
    @Autowired
    private DictionaryService dictionaryService;

    public void addDataPackage(T3rDataPackage t3rDataPackage) {
        t3rDataPackageMapper.insertSelective(t3rDataPackage);
    }

    public void addDataPackageXML(T3rDataPackageXML t3rDataPackageXML) {
        t3rDataPackageXMLMapper.insertSelective(t3rDataPackageXML);
    }

    public T3rDataPackage findDataPackage(String packagenum) {
        return t3rDataPackageMapper.selectByPrimaryKey(packagenum);
    }

    /**
     * 获取数据包信息
     */
    public Map<String, Object> getDataPackage(String ssId, String dataDate, String sendState) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ssId", ssId);
        params.put("dataDate", dataDate);
        params.put("sendState", sendState);
        Map<String, Object> resultMap = new HashMap();
        Map<String, List<String>> packXmlMap = new HashMap();
        List dataPackageList = new LinkedList();
        List<T3rDataPackage> dataPackage = t3rDataPackageMapper.getDataPackage(params);
        Map<String, Object> sendStatMap = dictionaryService.getDictMapFromCache("FAL_PACK_SEND_STATUS");
        String[] packagenums = new String[dataPackage.size()];
        for (int i = 0; i < dataPackage.size(); i++) {
            T3rDataPackage t3rDataPackage = dataPackage.get(i);
            // The returned entities are changed in place, so "A1.XML" becomes "A1.zip". replaceAll
            // treats ".XML" as a regex.
            String attachinfottName = t3rDataPackage.getAttachinfottName().replaceAll(".XML", ".zip");
            String attachinfott = t3rDataPackage.getAttachinfott().replaceAll(".XML", ".zip");
            t3rDataPackage.setAttachinfottName(attachinfottName);
            t3rDataPackage.setAttachinfott(attachinfott);
            String sendStat = t3rDataPackage.getSendStat();
            // A null or empty send state counts as "0". The trimmed code must exist in
            // FAL_PACK_SEND_STATUS, or the lookup throws NullPointerException.
            if (null == sendStat || "".equals(sendStat)) {
                sendStat = "0";
            }
            t3rDataPackage.setSendStatName((String) ((Map) sendStatMap.get(sendStat.trim())).get("value"));
            // Collects every package number, repeats included, for the single XML query below.
            packagenums[i] = t3rDataPackage.getPackagenum();
            // The archive name goes first in each list and the XML names are appended after it. A
            // packagenum that appears in two rows gets both archive names.
            if (null == packXmlMap.get(t3rDataPackage.getPackagenum())) {
                List fileNameList = new LinkedList();
                fileNameList.add(t3rDataPackage.getAttachinfottName());
                packXmlMap.put(t3rDataPackage.getPackagenum(), fileNameList);
            } else {
                packXmlMap.get(t3rDataPackage.getPackagenum()).add(t3rDataPackage.getAttachinfottName());
            }
        }
        List<T3rDataPackageXML> t3rDataPackageXmlList = new LinkedList<T3rDataPackageXML>();
        // The XML query is skipped when there are no packages, so the mapper never gets an empty
        // array and "packxml" stays empty.
        if (packagenums.length > 0) {
            t3rDataPackageXmlList = t3rDataPackageXMLMapper.getDataPackageXML(packagenums);
            for (T3rDataPackageXML t3rDataPackageXML : t3rDataPackageXmlList) {
                if (null == packXmlMap.get(t3rDataPackageXML.getPackagenum())) {
                    List fileNameList = new LinkedList();
                    fileNameList.add(t3rDataPackageXML.getAttachinfo());
                    packXmlMap.put(t3rDataPackageXML.getPackagenum(), fileNameList);
                } else {
                    packXmlMap.get(t3rDataPackageXML.getPackagenum()).add(t3rDataPackageXML.getAttachinfo());
                }
            }
        }
        // "packzip" holds the relabelled package entities and "packxml" holds the file names for
        // each packagenum.
        resultMap.put("packzip", dataPackage);
        resultMap.put("packxml", packXmlMap);
        return resultMap;
    }

    public List<T3rDataPackageXML> getDataPackageXML(String packagenum) {
        // Wraps the single number in an array to reuse the query that takes several package
        // numbers.
        return t3rDataPackageXMLMapper.getDataPackageXML(new String[]{packagenum});
    }
}
