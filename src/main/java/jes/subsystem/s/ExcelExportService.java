/*
 * Runs one SQL query through the shared JdbcTemplate, builds a whole HSSF workbook in memory
 * inside a ResultSetExtractor, and only then writes it to the servlet response as an attachment.
 * Because the workbook is finished first, a query failure propagates before any header or byte
 * reaches the response.
 */
package jes.subsystem.s;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.stereotype.Service;

/**
 * 把一条查询的结果导出为 Excel（.xls）下载：第一行为列标签（查询中的列别名），以下每行一条记录。
 */
@Service
public class ExcelExportService {
	private static final Logger logger = Logger.getLogger(ExcelExportService.class);

	/**
	 * @param sql 查询语句
	 * @param response 下载响应
	 * @param fileName 下载文件名，不以 .xls 结尾时补上 .xls
	 */
	public void export(String sql, HttpServletResponse response, String fileName) {
		HSSFWorkbook workbook = JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<HSSFWorkbook>() {
			public HSSFWorkbook extractData(ResultSet rs) throws SQLException, DataAccessException {
				HSSFWorkbook wb = new HSSFWorkbook();
				HSSFSheet sheet = wb.createSheet();
				ResultSetMetaData meta = rs.getMetaData();
				int columnCount = meta.getColumnCount();
				HSSFRow header = sheet.createRow(0);
				for (int i = 1; i <= columnCount; i++) {
					// lookupColumnName prefers the column label (the alias) and falls back to the
					// column name; sheet cells are 0-based while JDBC columns are 1-based, hence i
					// - 1.
					header.createCell(i - 1).setCellValue(JdbcUtils.lookupColumnName(meta, i));
				}
				int rowNum = 1;
				while (rs.next()) {
					HSSFRow row = sheet.createRow(rowNum++);
					for (int i = 1; i <= columnCount; i++) {
						Object value = JdbcUtils.getResultSetValue(rs, i);
						if (value instanceof Number) {
							// Numbers become numeric cells through doubleValue, other non-null
							// values are written with toString(), and a null leaves the cell
							// uncreated, so it shows as empty.
							row.createCell(i - 1).setCellValue(((Number) value).doubleValue());
						} else if (value != null) {
							row.createCell(i - 1).setCellValue(value.toString());
						}
					}
				}
				return wb;
			}
		});
		String name = fileName.endsWith(".xls") ? fileName : fileName + ".xls";
		try {
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
			OutputStream out = response.getOutputStream();
			workbook.write(out);
			out.flush();
		} catch (IOException e) {
			logger.error("export " + name + " failed", e);
			throw new IllegalStateException("export " + name + " failed", e);
		}
	}
}
