/*
 * Renders Velocity templates through one engine that is built when the class loads and reads
 * classpath templates as UTF-8. Templates can be rendered to a string or written to a file in a
 * chosen encoding, and a file can also be filled from template text given directly. Each render
 * gets a fresh context copied from the caller's model. The file variants create the parent
 * directory first and close the writer in finally, even when merging fails.
 */
package jes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Velocity 1.7模板工具：类路径模板（UTF-8）及字符串模板
 */
public class TextTemplateUtil {

	/** 类路径模板的字符编码 */
	private static final String TEMPLATE_ENCODING = "UTF-8";

	/**
	 * Built once in the static initializer, so a failing init surfaces as
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static final VelocityEngine ENGINE = createEngine();

	private static VelocityEngine createEngine() {
		Properties p = new Properties();
		p.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
		// The loader name "class" set above must match the "class." prefix of this key.
		p.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
		p.setProperty(RuntimeConstants.INPUT_ENCODING, TEMPLATE_ENCODING);
		// 日志写入log4j的org.apache.velocity，不生成velocity.log
		p.setProperty("runtime.log.logsystem.log4j.logger", "org.apache.velocity");
		VelocityEngine engine = new VelocityEngine();
		engine.init(p);
		return engine;
	}

	private static VelocityContext context(Map model) {
		// Velocity stores context puts in the map it is given, so copying keeps the template's
		// #set values out of the caller's model.
		return model == null ? new VelocityContext() : new VelocityContext(new HashMap(model));
	}

	/** 渲染类路径模板，返回文本；model可为null */
	public static String mergingByClassPath(String path, Map model) {
		try {
			StringWriter w = new StringWriter();
			// A missing template or a parse error is wrapped together with the template path.
			ENGINE.getTemplate(path, TEMPLATE_ENCODING).merge(context(model), w);
			return w.toString();
		} catch (Exception e) {
			throw new RuntimeException("模板渲染失败：" + path, e);
		}
	}

	/** 渲染类路径模板，按encoding写入文件outFile */
	public static void mergingByClassPath(String path, Map model, String outFile, String encoding) throws Exception {
		// The file is created and truncated before the template is looked up, so a failed render
		// leaves that file behind. Exceptions here reach the caller unwrapped.
		Writer w = open(outFile, encoding);
		try {
			ENGINE.getTemplate(path, TEMPLATE_ENCODING).merge(context(model), w);
		} finally {
			w.close();
		}
	}

	/** 渲染模板文本，按encoding写入文件outFile；model可为null */
	public static void mergingByString(String templateText, Map model, String outFile, String encoding)
			throws Exception {
		Writer w = open(outFile, encoding);
		try {
			// outFile serves only as the log tag for this evaluation.
			ENGINE.evaluate(context(model), w, outFile, templateText);
		} finally {
			w.close();
		}
	}

	private static Writer open(String outFile, String encoding) throws Exception {
		File f = new File(outFile);
		// A bare name such as "out.txt" has no parent and resolves against the working directory,
		// so no directory step is taken.
		if (f.getParentFile() != null) {
			FileUtil.forceMkdir(f.getParentFile());
		}
		return new OutputStreamWriter(new FileOutputStream(f), encoding);
	}
}
