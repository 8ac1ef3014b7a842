/*
 * Imports spreadsheet rows into a configured report table, and optionally into a linked child
 * table. For each row it decides whether to update an existing record, insert a new one or skip
 * it, and it writes one audit-log entry per written row. importExcel reads the layout settings and
 * column order from the DAO and turns each non-blank row into a map from column name to string. It
 * then calls updateOrAdd for a single table, or calls update and then sonTabUpdateOrInsert when a
 * child table is mapped. The parent step returns 1-based sheet row numbers mapped to parent keys,
 * and the child step uses them to link each child row from the second sheet to its parent. SQL is
 * built by joining column names and binding non-empty values, and metadata lookups are re-read
 * from the DAO on every call.
 */
package jes.ioc.s.fal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jes.ioc.dao.fal.ReportDataExcelOperateDao;
import jes.pub.entity.AuditLog;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReportDataExcelOperateService {

	private static final Logger logger = Logger.getLogger(ReportDataExcelOperateService.class);

	@Autowired
	private ReportDataExcelOperateDao excelOperateDao;

	/**
	 * Columns named here are treated as generated on import. updateSql, insertSql and the insert
	 * path of update leave them out of the SQL, while the update path of update only logs them.
	 * The child-table methods do not consult this list.
	 */
	private static List<String> importExcelColList = new ArrayList<>();// 导入生成的列

	static {
		importExcelColList.add("ACTIONTYPE");
		importExcelColList.add("ACTIONDESC");
		importExcelColList.add("SNOCODE");
		importExcelColList.add("OBJCODE");
		importExcelColList.add("BUOCMONTH");
	}

	@Autowired
	private AuditLogMapper auditLogMapper;

	/**
	 * 			导入excel
	 * @param workbook
	 * @param tableName
	 * @param dataDt
	 * @param orgId
	 * @return
	 */
	public Map<String, Integer> importExcel(Workbook workbook, String tableName, String dataDt, String orgId) {
		// 变量初始化
		Map startRowandCols = excelOperateDao.getStartRowandCols(tableName);
		// Stays null when there is no child table and the sheet has no data rows, so callers must
		// accept a null result.
		Map<String, Integer> result = null;
		Object fixRowsObj = startRowandCols.get("FIX_ROWS");
		Object fixColsObj = startRowandCols.get("FIX_COLS");
		// FIX_ROWS is used directly as the 0-based index of the first data row, and FIX_COLS as
		// the number of leading cells read per row. Both must be present and numeric, since they
		// are parsed without checks.
		int fixRows = Integer.parseInt(fixRowsObj.toString());
		int fixCols = Integer.parseInt(fixColsObj.toString());
		List<Map<String, Object>> rows = new LinkedList<>();
		List<Map<String, Object>> sonRows = new LinkedList<>();
		Sheet sheet = workbook.getSheetAt(0);
		logger.info(ReportDataExcelOperateService.class + "-60-" + sheet.getLastRowNum());

		// 获取子表父表映射
		List<Map> sonTableMaps = (List) excelOperateDao.getSonTableMap();
		// Keyed by parent table id; if the DAO lists several child tables for one parent, the last
		// one listed wins.
		Map<Object, Object> sonTableByMainTab = new HashMap<>();
		for (Map sonTableRow : sonTableMaps) {
			sonTableByMainTab.put(sonTableRow.get("MAIN_TAB_ID"), sonTableRow.get("TABLE_NAME"));

		}

		// 以下为参数及关键名词
		Map<String, String> params = new HashMap<>();
		params.put("dataDt", dataDt);
		params.put("tableName", tableName);
		params.put("orgId", orgId);
		String sonTableName = (String) sonTableByMainTab.get(tableName);
		// The system id decides which DAO queries and which extra insert columns are used further
		// down; FAL tables get generated keys and month columns.
		String ssId = getSsidMap().get(tableName);
		// Column order matters: the j-th sheet cell is stored under the j-th name in this list.
		List<String> colList = excelOperateDao.getColsList(tableName);

		if (sonTableName != null && !"".equals(sonTableName)) {// 含有子表时
																																													// 读取父表数据

			// 逐行读取数据
			Map<Integer, Map<String, Object>> excelRows = new HashMap<>();
			for (int i = fixRows; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (isBlankRow(row, fixCols)) {// 空行不导入
					continue;
				}
				Map<String, Object> rowMap = getMapFromRow(row, fixCols, colList);
				excelRows.put(i, rowMap);
			}
			// 更新或插入父表
			Map updateResult = this.update(excelRows, params, colList, ssId);

			// 子表相关变量设置
			Sheet sonSheet = workbook.getSheetAt(1);
			List<String> sonColList = excelOperateDao.getColsList(sonTableName);
			Map sonStartRowandCols = excelOperateDao.getStartRowandCols(sonTableName);
			Object sonFixRowsObj = sonStartRowandCols.get("FIX_ROWS");
			Object sonFixColsObj = sonStartRowandCols.get("FIX_COLS");

			int alreadyImportRowsSon = Integer.parseInt(sonFixRowsObj.toString());
			int alreadyImportColsSon = Integer.parseInt(sonFixColsObj.toString());
			// 逐行读取子表
			for (int i = alreadyImportRowsSon; i <= sonSheet.getLastRowNum(); i++) {
				// Missing child rows are skipped, as blank parent rows are.
				if (!StringUtil.isEmpty(sonSheet.getRow(i))) {
					sonRows.add(getMapFromRow(sonSheet.getRow(i), alreadyImportColsSon, sonColList));
				}
			}
			// 导入子表
			result = this.sonTabUpdateOrInsert(sonRows, sonColList, sonTableName, params, updateResult, ssId);
		} else {
			// 逐行读取数据
			for (int i = fixRows; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (isBlankRow(row, fixCols)) {// 空行不导入
					continue;
				}
				// Rows are kept in a plain list here, because the single-table path needs no row
				// numbers.
				rows.add(getMapFromRow(row, fixCols, colList));
			}
			logger.info(rows);
			// 判断是否含有数据，不含有就不操作
			if (!rows.isEmpty()) {
				// An empty sheet skips updateOrAdd entirely, so no DAO queries run and the result
				// stays null.
				result = this.updateOrAdd(rows, tableName, colList, dataDt, orgId, ssId);
			}
		}
		return result;
	}

	/**
	 * 行不存在或前colcount个单元格都为空
	 */
	private boolean isBlankRow(Row row, int colcount) {
		// A missing row never enters the loop and counts as blank; otherwise one non-empty cell
		// among the first colcount is enough to keep the row.
		for (int j = 0; row != null && j < colcount; j++) {
			if (!StringUtil.isEmpty(row.getCell(j))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 	从行数据转成map
	 * @param row
	 * @param colcount
	 * @param colList
	 * @return
	 */
	private Map<String, Object> getMapFromRow(Row row, int colcount, List<String> colList) {
		// Cells beyond colcount are ignored, and colList must hold at least colcount names or the
		// lookup by index fails.
		Map<String, Object> rowMap = new HashMap<>();
		for (int j = 0; j < colcount; j++) {
			Cell cell = row.getCell(j);
			// A missing cell becomes an empty string, which the SQL builders later turn into a
			// literal null.
			if (cell == null) {
				rowMap.put(colList.get(j), "");
			} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC && org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
				// 日期单元格按yyyy-MM-dd取值
				rowMap.put(colList.get(j), new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue()));
			} else {
				// Forcing string type makes numbers arrive as their text, so every value reaches the
				// database as a string.
				cell.setCellType(Cell.CELL_TYPE_STRING);
				// The date branch has to run before the type is forced, because forcing a date
				// cell to string yields its numeric serial rather than a formatted date. The
				// forced type also changes the cell inside the workbook.
				String cellValue = cell.getStringCellValue();
				rowMap.put(colList.get(j), cellValue);
			}
		}
		return rowMap;
	}

	/**
	 * 获取pk
	 * @return
	 */
	public Map<String, String> getPKMap2() {
		// Public wrapper; every call re-queries the DAO.
		return this.getPKMap();
	}

	private Map<String, String> getPKMap() {

		Map<String, String> pkMap = new HashMap<>();

		List<Map> pkMapList = (List) excelOperateDao.getTablePK();
		for (Map row : pkMapList) {
			// Maps a report table id to its key column name; the same mapping serves parent and
			// child tables.
			pkMap.put((String) row.get("REPORT_KEY"), (String) row.get("COL_ID"));
		}
		return pkMap;

	}

	private Map<String, String> getSsidMap() {

		Map<String, String> ssIdMap = new HashMap<>();
		List<Map> ssidRows = (List) excelOperateDao.getSsidMap();

		for (Map row : ssidRows) {
			// Maps table id to system id; FAL versus any other value selects the queries and
			// column sets in the import methods.
			ssIdMap.put((String) row.get("TABLE_NAME"), (String) row.get("SS_ID"));
		}
		return ssIdMap;
	}

	private Map<String, String> getColMap(String reportKey) {

		Map<String, String> colMap = new HashMap<String, String>();
		List<Map> colRows = (List) excelOperateDao.getColList(reportKey);
		for (Map row : colRows) {
			// Maps column id to display name, used only to build the readable audit text; a column
			// without a name appears as null there.
			colMap.put((String) row.get("COL_ID"), (String) row.get("COL_NAME"));
		}
		return colMap;

	}

	public Map<String, String> getSsidMapPub() {
		// Public wrapper around the same per-call DAO lookup.
		return this.getSsidMap();
	}

	/**
	 * 区分插入、更新
	 * @param dataList
	 * @param tableName
	 * @param colList
	 * @param dataDt
	 * @param orgId
	 * @param ssId
	 * @return
	 */
	public Map<String, Integer> updateOrAdd(List<Map<String, Object>> dataList, String tableName, List<String> colList,
			String dataDt, String orgId, String ssId) {

		Map<String, String> params = new HashMap<>();

		Map<String, String> pkMap = this.getPKMap();
		params.put("dataDt", dataDt);
		params.put("tableName", tableName);
		params.put("orgId", orgId);
		// The key column is looked up by table id, and each data row's key value is read from its
		// entry under that column name.
		params.put("pk", pkMap.get(tableName));

		List allPk = null;
		List pkForUpdate = null;

		// 获取所有pk，以及需要更新的pk
		if (ssId.equals("FAL")) {
			allPk = excelOperateDao.getAll(params);
			pkForUpdate = excelOperateDao.getTrrPKForUpdate(params);
		} else {
			allPk = excelOperateDao.getTrsTrtAllPk(params);
			pkForUpdate = excelOperateDao.getTrsTrtAllPkForUpdate(params);
		}

		// 准备更新或者插入的data列表
		List<Map<String, Object>> updateList = new LinkedList<>();
		List<Map<String, Object>> insertList = new LinkedList<>();

		// The rows are split three ways: a key in the updatable list is updated, a key that exists
		// but is not updatable is logged and dropped, and a key found in neither list is inserted.
		// For example, with updatable {A} and all {A,B}, rows A, B and C give one update, one skip
		// and one insert.
		for (Map data : dataList) {
			Object pkValue = data.get(pkMap.get(tableName));
			if (pkForUpdate.contains(pkValue)) {// 更新列表中的为需要更新的数据
				updateList.add(data);
			} else if (allPk.contains(pkValue)) {// 既不需要更新也不需要插入,存在于表中但是状态不可更新
				logger.warn("excel表中无效数据：" + data);
			} else {
				insertList.add(data);
			}
		}
		// Added only after classification, because the SQL builders are the ones that read ssId
		// from params.
		params.put("ssId", ssId);
		if (updateList != null && updateList.size() > 0) {
			this.updateSql(updateList, colList, tableName, params);
		}
		if (insertList != null && insertList.size() > 0) {
			this.insertSql(insertList, colList, tableName, params);
		}
		// 记录表中更改数
		Map<String, Integer> result = new HashMap<>();
		// Rows skipped as not updatable are counted in neither total.
		result.put("update", updateList.size());
		result.put("insert", insertList.size());
		return result;
	}

	/**
	 * 更新数据库
	 * 不更新导入生成的列
	 * @param updateList
	 * @param colList
	 * @param tableName
	 * @param params
	 */
	@Transactional
	public void updateSql(List<Map<String, Object>> updateList, List<String> colList, String tableName,
			Map<String, String> params) {
		// 获取字段类型
		Map<String, String> colType = new HashMap<>();
		colType.put("reportKey", tableName);
		colType = getColTypeMap(colType);
		// Display names, used for the audit text only.
		Map<String, String> colIdtoCol = this.getColMap(tableName);

		// 获取主键
		Map<String, String> pkMap = this.getPKMap();

		List<String> unImportColSet = new ArrayList<>();

		// Each row gets one UPDATE and one audit entry; if the JdbcTemplate call throws, the
		// exception leaves this method and later rows are not processed.
		for (Map row : updateList) {
			// 生成一条更新语句
			// 目前生成更新日志
			String columnNameList = "";
			List<Object> args = new ArrayList<>();
			// 更新操作
			String sql = " update " + tableName + " set ";
			for (int i = 0; i < colList.size(); i++) {// 获取每个col应有的数据
				String colname = colList.get(i);
				// Generated import columns keep their stored values.
				if (!importExcelColList.contains(colname)) {// 非导入生成列
					// An empty cell is written as a literal null rather than a bound parameter, so
					// args grows only for non-empty values and stays aligned with the
					// placeholders.
					if (row.get(colname) == null || "".equals(row.get(colname))) {
						sql += colname + "=null,";
						columnNameList += colIdtoCol.get(colname) + "=null,";
					} else {
						sql += colname + "=?,";
						args.add(row.get(colname));
						columnNameList += colIdtoCol.get(colname) + "=" + row.get(colname) + ",";
					}
				}
			}
			// Every SET fragment ends with a comma, so this suffix closes the list. It also resets
			// the check status and stamps the operator and time.
			sql += "gb_check_stat='0',g_op_type='EXCEL导入修改',g_op_ors=?,g_op_dt=?";
			args.add(LoginManager.getLogin().getUserId());
			args.add(DateUtil.getNowTime());
			// The record is matched on the table's key column, using the key value read from the
			// sheet.
			sql += " where " + pkMap.get(tableName) + "=?";
			args.add(row.get(pkMap.get(tableName)));
			// 执行更新
			JdbcSupportDAO.getJdbcTemplate().update(sql, args.toArray());
			// 生成操作日志信息
			columnNameList = columnNameList.substring(0, columnNameList.length() - 1);
			// 记入日志表
			insertAuditLog(this.getSsidMap().get(tableName), tableName, "EXCEL导入修改",
					row.get(pkMap.get(tableName)).toString(), columnNameList);
		}

	}

	/**
	 * 获取字段类型
	 * @param params
	 * @return
	 */
	private Map<String, String> getColTypeMap(Map<String, String> params) {
		List colTypeMaps = excelOperateDao.getColTypeMap(params);
		Map<String, String> colType = new HashMap<>();
		for (Map colTypeMap : (List<Map>) colTypeMaps) {
			colType.put((String) colTypeMap.get("COL_ID"), (String) colTypeMap.get("DATA_TYPE"));
		}
		return colType;
	}

	/**
	 * 插入数据
	 * @param insertList
	 * @param colList
	 * @param tableName
	 * @param params
	 */
	@Transactional
	public void insertSql(List<Map<String, Object>> insertList, List<String> colList, String tableName,
			Map<String, String> params) {
		// 获取字段类型
		Map<String, String> colType = new HashMap<>();
		colType.put("reportKey", tableName);
		colType = getColTypeMap(colType);

		// 获取主键
		Map<String, String> pkMap = this.getPKMap();

		// 获取字段名

		Map<String, String> colMap = getColMap(tableName);

		// 获取一些公有数据
		String fTeller = LoginManager.getLogin().getUserId();
		// Status code 1 and node N01 are fixed for every row inserted here.
		String bStatusCode = "1";
		String bNodeId = "N01";
		// 操作类型
		String gOpType = "EXCEL导入";
		// 操作人
		String gOpOrs = fTeller;
		// 操作时间
		String gOpDt = DateUtil.getNowTime();
		// 字段检测状态
		String gColsCheckStat = "0";
		// 检测状态
		String gbCheckStat = "0";
		// 发送状态
		String gbSendStat = "0";
		// 数据来源 excel固定为2
		String gbDatafrom = "2";
		// 监管机构代码
		String gbOrgankey = params.get("orgId");
		// ssId was put into params by updateOrAdd; a null value fails at the equals check below.
		String ssId = params.get("ssId");
		// 数据日期
		String gbDataDt = null;
		String buocMonth = null;
		String actiontype = "A";

		String middlePart = "";
		String endPartNoid = "";
		List<Object> endArgs = new ArrayList<>();
		// 针对ssid=FAL的TABLE
		if (ssId.equals("FAL")) {
			gbDataDt = params.get("dataDt");
			// The month column is the data date with its dashes removed, cut to six characters,
			// which is year and month for a yyyy-MM-dd input.
			buocMonth = gbDataDt.replaceAll("-", "").substring(0, 6);
			String comma = ",";
			// The trailing column list, placeholder list and argument list must keep the same
			// length and order. They hold 14 entries for FAL and 13 otherwise, where buocmonth is
			// left out.
			middlePart = "g_fill_teller,gb_status_cd,gb_node_id,g_op_type,g_op_ors,g_op_dt,g_cols_check_stat,"
					+ "gb_check_stat,gb_send_stat,gb_datafrom,gb_organkey,actiontype" + comma + "buocmonth" + comma
					+ "gb_data_dt";
			endPartNoid = "?,?,?,?,?,?,?,?,?,?,?,?,?,?";
			endArgs.addAll(Arrays.asList(fTeller, bStatusCode, bNodeId, gOpType, gOpOrs, gOpDt, gColsCheckStat,
					gbCheckStat, gbSendStat, gbDatafrom, gbOrgankey, actiontype, buocMonth, gbDataDt));
		} else {
			gbDataDt = params.get("dataDt");
			String comma = ",";
			middlePart = "g_fill_teller,gb_status_cd,gb_node_id,g_op_type,g_op_ors,g_op_dt,g_cols_check_stat,"
					+ "gb_check_stat,gb_send_stat,gb_datafrom,gb_organkey,actiontype" + comma + "gb_data_dt";
			endPartNoid = "?,?,?,?,?,?,?,?,?,?,?,?,?";
			endArgs.addAll(Arrays.asList(fTeller, bStatusCode, bNodeId, gOpType, gOpOrs, gOpDt, gColsCheckStat,
					gbCheckStat, gbSendStat, gbDatafrom, gbOrgankey, actiontype, gbDataDt));
		}

		// The column list and the fixed trailing columns are rebuilt for every row although they
		// do not change; only the values differ.
		for (Map row : insertList) {// 生成插入语句
			String columnNameList = "";
			String tableSql = "insert into " + tableName + "(";
			String noId = "";
			List<Object> args = new ArrayList<>();
			for (int j = 0; j < colList.size(); j++) {
				String colname = colList.get(j);
				if (!importExcelColList.contains(colname)) {// 非载入生成列
					tableSql += colname + ",";
				}
			}
			tableSql += middlePart;
			tableSql += ") values(";
			for (int j = 0; j < colList.size(); j++) {
				String colname = colList.get(j);
				if (!importExcelColList.contains(colname)) {// 非载入生成列

					// For FAL, the first column gets a fresh 32-character hex UUID, inlined as a
					// literal, whatever the sheet holds.
					if (j == 0 && ssId.equals("FAL")) {// FAL时单独处理
						UUID uuid = UUID.randomUUID();
						String uid = uuid.toString().replace("-", "");
						tableSql += "'" + uid + "',";
						noId = uid;
						columnNameList += colMap.get(colname) + "=" + uid + ",";
					} else {// 其他情况执行统一语句
						// noId holds the key written to the audit log. Outside the generated FAL
						// column, the key column must be non-null in the row.
						if (pkMap.get(tableName).equals(colname)) {
							noId = row.get(colname).toString();
						}
						// Empty values become a literal null and appear as =null in the audit
						// text.
						if (row.get(colname) == null || "".equals(row.get(colname))) {// 数据为空拼接null
							tableSql += "null,";
							columnNameList += colMap.get(colname) + "=" + null + ",";
						} else {
							tableSql += "?,";
							args.add(row.get(colname));
							columnNameList += colMap.get(colname) + "=" + row.get(colname) + ",";
						}

					}
				}
			}
			// Each value fragment ends with a comma, so the fixed placeholders follow directly,
			// and endArgs is appended last to match their position.
			tableSql += endPartNoid;
			tableSql += ")";
			args.addAll(endArgs);
			// 执行语句
			JdbcSupportDAO.getJdbcTemplate().update(tableSql, args.toArray());
			// 移除列名的最后一个逗号
			columnNameList = columnNameList.substring(0, columnNameList.length() - 1);
			// 记入日志表

			insertAuditLog(this.getSsidMap().get(tableName), tableName, "EXCEL导入新增", noId, columnNameList);
		}

	}

	/**
	 * 判断是更新还是插入逻辑
	 * @param dataList
	 * @param colList
	 * @param tableName
	 * @param params
	 * @param updateFatherTab
	 * @param ssId
	 * @return
	 */
	public Map<String, Integer> sonTabUpdateOrInsert(List<Map<String, Object>> dataList, List<String> colList,
			String tableName, Map<String, String> params, Map<String, Object> updateFatherTab, String ssId) {

		// 获取父表主键
		Map<String, String> pkMap = this.getPKMap();
		// params still names the parent table here, so this is the parent key column; it is
		// written back into params as pk.
		String fatherPk = pkMap.get(params.get("tableName"));

		// 获取子表主键
		String sonPK = pkMap.get(tableName);
		params.put("pk", fatherPk);
		Map<String, String> params2 = new HashMap<>();
		params2.put("sonPK", sonPK);
		params2.put("sonTabName", tableName);
		// These are the keys already present in the child table, used to tell child updates from
		// inserts.
		List sonTabPKs = excelOperateDao.getSonTabPK(params2);

		List updateList = new LinkedList<>();
		List insertList = new LinkedList<>();

		List add = (List) updateFatherTab.get("insert");
		List update = (List) updateFatherTab.get("update");

		// 依次读子表数据,判断父表是否更新,子表是否有数据 确定父表做过更新或插入的情况下,如果子表有数据 则更新不做判断 否则插入
		for (Map map : dataList) {
			// The child row's value under the parent key column is read as the parent's 1-based
			// sheet row number. A value of 5 finds the key that update stored for sheet index 4.
			// The call fails if the row has no such entry.
			Object fatherKeyValue = updateFatherTab.get(map.get(fatherPk).toString());
			// Child rows whose parent produced no key, such as a parent skipped as not updatable,
			// are logged and counted nowhere.
			if (!StringUtil.isEmpty(fatherKeyValue)) {
				String fatherKey = fatherKeyValue.toString();
				Object sonKeyValue = map.get(sonPK);
				// A child is updated only when its parent was updated and its key already exists;
				// every other case inserts a new child with a new key.
				if (update.contains(fatherKey) && sonTabPKs.contains(sonKeyValue)) {
					updateList.add(map);
				} else {
					insertList.add(map);
				}
			} else {
				logger.info("没有对应主表行号");
			}
		}

		// 更新子表数据
		this.updateSonTab(updateList, colList, tableName, updateFatherTab,ssId);
		// 新增子表数据
		this.insertSonTab(insertList, colList, tableName, updateFatherTab,ssId);

		Map<String, Integer> result = new HashMap<>();
		result.put("update", updateList.size());
		result.put("insert", insertList.size());
		return result;
	}

	/**
	 * 更新子表，此方法中不做子表主键或文件主键检查
	 * @param updateList
	 * @param colList
	 * @param tableName
	 * @param updateFatherTab
	 * @param ssId
	 */
	@Transactional
	public void updateSonTab(List<Map<String, Object>> updateList, List<String> colList, String tableName,
			Map<String, Object> updateFatherTab,String ssId) {
		// 获取字段类型
		Map<String, String> colType = new HashMap<>();
		colType.put("reportKey", tableName);
		colType = getColTypeMap(colType);
		Map<String, String> pkMap = this.getPKMap();
		String pk = pkMap.get(tableName);
		Map<String, String> colIdtoCol = this.getColMap(tableName);

		// Each row gets one UPDATE and one audit entry.
		for (Map row : updateList) {// 生成一条更新语句
			String columnNameList = "";
			List<Object> args = new ArrayList<>();
			// 拼接语句
			String sql = " update " + tableName + " set ";
			for (int i = 0; i < colList.size(); i++) {// 获取每个col应有的数据
				String colname = colList.get(i);
				// The first column (the child key used in the WHERE) and the second (the link to
				// the parent) are never changed. Import-generated columns are not filtered here.
				if (i == 0 || i == 1) {// 跳过前两列
					continue;
				}
				if (row.get(colname) == null || "".equals(row.get(colname))) {
					sql += colname + "=null,";
					columnNameList += colIdtoCol.get(colname) + "=null,";
				} else {
					sql += colname + "=?,";
					args.add(row.get(colname));
					columnNameList += colIdtoCol.get(colname) + "=" + row.get(colname) + ",";
				}

			}

			// 去除最后一个字符
			sql = sql.substring(0, sql.length() - 1);
			sql += " where " + pkMap.get(tableName) + "=?";
			args.add(row.get(pkMap.get(tableName)));
			// 执行
			JdbcSupportDAO.getJdbcTemplate().update(sql, args.toArray());
			// 生成操作日志信息
			columnNameList = columnNameList.substring(0, columnNameList.length() - 1);
			// 记入日志表
			insertAuditLog(ssId, tableName, "EXCEL导入子表修改", row.get(pk).toString(), columnNameList);
		}
	}

	/**
	 * 新增子表数据
	 * @param insertList
	 * @param colList
	 * @param tableName
	 * @param updateFatherTab
	 * @param ssId
	 */
	@Transactional
	public void insertSonTab(List<Map<String, Object>> insertList, List<String> colList, String tableName,
			Map<String, Object> updateFatherTab,String ssId) {
		// 获取字段类型
		Map<String, String> colType = new HashMap<>();
		colType.put("reportKey", tableName);
		colType = getColTypeMap(colType);

		Map<String, String> colMap = getColMap(tableName);
		// 获取主键
		this.getPKMap();

		for (Map row : insertList) {// 生成一条插入语句
			String noId = "";
			String columnNameList = "";
			List<Object> args = new ArrayList<>();
			String sql = " insert into " + tableName + "(";
			// All columns, including the first two, are listed, followed by gb_datafrom.
			for (String colname : colList) {
				sql += colname + ",";
			}
			sql += "gb_datafrom" + ")" + " values(";
			for (int i = 0; i < colList.size(); i++) {
				String colname = colList.get(i);
				// The sheet's first-column value is ignored and replaced by a new 32-character
				// UUID.
				if (i == 0) {
					// 生成主键
					UUID uuid = UUID.randomUUID();
					String uid = uuid.toString().replaceAll("-", "");
					sql += "'" + uid + "',";
					noId = uid;
					columnNameList += colMap.get(colname) + "=" + uid + ",";
				} else if (i == 1) {// 填入父表主键
					// The second column holds the parent's sheet row number, which is resolved to
					// the parent key through the row-to-key map built by update.
					String fatherRowNum = row.get(colname).toString();
					String fatherKey = updateFatherTab.get(fatherRowNum).toString();
					sql += "?,";
					args.add(fatherKey);
					columnNameList += colMap.get(colname) + "=" + fatherKey + ",";
				} else {
					// 一般数据
					if (row.get(colname) == null || "".equals(row.get(colname))) {// 数据为空拼接null
						// Unlike the parent builders, this path leaves empty child values out of
						// the audit text.
						sql += "null,";
					} else {
						sql += "?,";
						args.add(row.get(colname));
						columnNameList += colMap.get(colname) + "=" + row.get(colname) + ",";
					}
				}
			}
			// 数据来源为EXCEL导入
			sql += "'2'";
			sql += ")";
			// 执行
			JdbcSupportDAO.getJdbcTemplate().update(sql, args.toArray());
			// 生成操作日志信息
			columnNameList = columnNameList.substring(0, columnNameList.length() - 1);
			insertAuditLog(ssId, tableName, "EXCEL导入子表新增", noId, columnNameList);
		}
	}

	/**
	 * 更新或插入父表数据
	 * 返回一个map
	 * key=行号 value=该行数据的主键
	 * key=insert value=新增数据的主键List
	 * key=update value=更新数据的主键List
	 * @param excelRows
	 * @param params
	 * @param colList
	 * @param ssId
	 * @return
	 */
	public Map<String, Object> update(Map<Integer, Map<String, Object>> excelRows, Map<String, String> params,
			List<String> colList, String ssId) {
		// Read once and reused for the fill-teller and operator columns of every insert.
		String fTeller = LoginManager.getLogin().getUserId();
		String tableName = params.get("tableName");
		String dataDt = params.get("dataDt");
		String orgId = params.get("orgId");

		List updateList = new ArrayList<>();
		List insertList = new ArrayList<>();
		Map resultMap = new HashMap<>();

		// 获取字段类型
		params.put("reportKey", tableName);
		Map<String, String> pkMap = this.getPKMap();
		Map<String, String> colType = getColTypeMap(params);
		Map<String, String> colIdtoCol = this.getColMap(tableName);

		// 获取主键
		String pk = pkMap.get(tableName);

		// 需要更新的数据主键
		params.put("pk", pk);
		// Unlike updateOrAdd, these two queries are used whatever the system id.
		List allPks = excelOperateDao.getAll(params);
		List pkForUpdate = excelOperateDao.getTrrPKForUpdate(params);

		Map updateMap = new HashMap<>();
		Map insertMap = new HashMap<>();

		// 分组更改数据与需要插入的数据
		for (Integer rowNum : excelRows.keySet()) {
			Map<String, Object> row = excelRows.get(rowNum);
			// Values from getMapFromRow are strings, so the cast holds.
			String datakey = (String) row.get(pk);
			// Same three-way split as updateOrAdd: updatable, existing but locked, or new.
			if (pkForUpdate.contains(datakey)) {// 更新集合中包含此数据，跟新
				updateMap.put(rowNum, row);
			} else if (allPks.contains(datakey)) {// 存在不可更新
				logger.info("错误数据");
			} else {
				insertMap.put(rowNum, row);
			}
		}

		// 更新数据库底表
		for (int rowNum : (Set<Integer>) updateMap.keySet()) {
			Map<String, Object> row = (Map<String, Object>) updateMap.get(rowNum);
			// 生成一条更新语句
			String sql = " update " + tableName + " set ";
			String columnNameList = "";
			List<Object> args = new ArrayList<>();
			for (int i = 0; i < colList.size(); i++) {// 获取每个col应有的数据
				String colname = colList.get(i);
				if (i == 0) {
					// Records the parent key under the 1-based sheet row number; rowNum + 1 is
					// added before the string join, so sheet index 4 gives key "5". The first
					// column's value is taken as the key here.
					resultMap.put(rowNum + 1 + "", row.get(colname).toString());
					updateList.add(row.get(colname).toString());
				}
				// Import-generated columns are logged with their sheet values but not written.
				if (importExcelColList.contains(colname)) {
					columnNameList += colIdtoCol.get(colname) + "=" + row.get(colname) + ",";
				} else if (row.get(colname) == null || "".equals(row.get(colname))) {// 数据为空拼接null
					sql += colname + "=null,";
					columnNameList += colIdtoCol.get(colname) + "=null,";
				} else {
					sql += colname + "=?,";
					args.add(row.get(colname));
					columnNameList += colIdtoCol.get(colname) + "=" + row.get(colname) + ",";
				}
			}
			// The SET list already ends with a comma, so this suffix completes it and stamps the
			// check status, operator and time.
			sql += "gb_check_stat='0',g_op_type='EXCEL导入修改',g_op_ors=?,g_op_dt=?";
			args.add(LoginManager.getLogin().getUserId());
			args.add(DateUtil.getNowTime());
			sql += " where " + pkMap.get(tableName) + "=?";
			args.add(row.get(pkMap.get(tableName)));
			// 执行
			JdbcSupportDAO.getJdbcTemplate().update(sql, args.toArray());
			// 生成操作日志信息
			columnNameList = columnNameList.substring(0, columnNameList.length() - 1);
			// 记入日志表
			insertAuditLog(ssId, tableName, "EXCEL导入修改", row.get(pkMap.get(tableName)).toString(), columnNameList);
		}

		// 插入数据库底表
		for (int rowNum : (Set<Integer>) insertMap.keySet()) {
			// 生成一条插入语句
			Map<String, Object> row = (Map<String, Object>) insertMap.get(rowNum);

			String sql = "insert into " + tableName + "(";
			for (int j = 0; j < colList.size(); j++) {
				String colname = colList.get(j);
				if (!importExcelColList.contains(colname)) {// 非导入生成列
					sql += colname + ",";
				}
			}
			sql += "g_fill_teller,gb_status_cd,gb_node_id,g_op_type,g_op_ors,"
					+ "g_op_dt,g_cols_check_stat,gb_check_stat,gb_send_stat,gb_datafrom,gb_organkey,actiontype";
			//当SSID为FAL时 新增buocmonth、gb_data_dt列
			if (ssId.equals("FAL")) {
				sql += ",buocmonth,gb_data_dt";
			}
			sql += ") values(";
			String noId = "";
			String columnNameList = "";
			List<Object> args = new ArrayList<>();
			for (int j = 0; j < colList.size(); j++) {
				String colname = colList.get(j);
				if (!importExcelColList.contains(colname)) {// 非导入生成列
					// A FAL row gets a new key that is both stored under its row number and added
					// to the insert list. For other systems, inserted rows get no row-number
					// entry, so their child rows are skipped.
					if (ssId.equals("FAL") && j == 0) {// FAL时单独处理
						UUID uuid = UUID.randomUUID();
						String uid = uuid.toString().replace("-", "");
						sql += "'" + uid + "',";
						resultMap.put(rowNum + 1 + "", uid);
						insertList.add(uid);
						noId = uid;
						columnNameList += colIdtoCol.get(colname) + "=" + uid + ",";
					} else {// 其他情况执行统一语句
						// The audit key is taken from the table's key column when the generated
						// FAL column did not supply it.
						if (pkMap.get(tableName).equals(colname)) {
							noId = row.get(colname).toString();
						}

						Object data = row.get(colname);
						if (data == null || "".equals(data)) {// 数据为空拼接null
							sql += "null,";
						} else {
							sql += "?,";
							args.add(data);
							columnNameList += colIdtoCol.get(colname) + "=" + data + ",";
						}

					}
				}
			}
			// The placeholders take, in order, the fill teller, the operator, the operation time
			// and the organisation. The literals set status 1, node N01, the operation type,
			// zeroed check and send states, data source 2 and action A.
			sql += "?,'1','N01','EXCEL导入',?,?,'0','0','0','2',?,'A'";
			args.add(fTeller);
			args.add(fTeller);
			args.add(DateUtil.getNowTime());
			args.add(orgId);
			if (ssId.equals("FAL")) {
				sql += ",?,?";
				// FAL adds the yyyyMM month and the full data date, matching the columns appended
				// above.
				args.add(dataDt.replaceAll("-", "").substring(0, 6));
				args.add(dataDt);
			}
			sql += ")";
			// 执行
			JdbcSupportDAO.getJdbcTemplate().update(sql, args.toArray());
			// On this path the audit text is not trimmed, so it keeps its trailing comma.
			insertAuditLog(ssId, tableName, "EXCEL导入新增", noId, columnNameList);

		}

		// 返回 新增的与需要更新的数据主键
		resultMap.put("insert", insertList);
		// Alongside the row-number keys, the map carries lists under insert and update. The update
		// list holds the first-column values of updated rows and is what the child step checks.
		resultMap.put("update", updateList);
		return resultMap;
	}

	/**
	 * 添加操作日志
	 * @param ssId
	 * @param reportKey
	 * @param operType
	 * @param operObjectKey
	 * @param operContent
	 * @return
	 */
	public int insertAuditLog(String ssId, String reportKey, String operType, String operObjectKey,
			String operContent) {
		AuditLog record = new AuditLog();
		record.setSsId(ssId);
		record.setOperType(operType);
		record.setOperObject(reportKey);
		record.setOperObjectKey(operObjectKey);
		record.setOperContent(operContent);
		// The operator is the current login, so a logged-in user is needed.
		record.setOperUser(LoginManager.getLogin().getUserId());
		// 时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		record.setOperDateTime(format.format(date));

		// Returns the mapper's result for the insert.
		return auditLogMapper.insertSelective(record);
	}

}
