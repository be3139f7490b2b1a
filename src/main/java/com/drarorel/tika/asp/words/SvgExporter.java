/*
 * Saves document pages as SVG through the fixed-page saver hooks. applyProperties builds a writer
 * from the save options and starts the renderer, processPage renders one page at a time, and
 * buildOutput ends the renderer and reports the SVG MIME type. The renderer field is assigned only
 * in applyProperties, so the other two hooks depend on it having run first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayCopies;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PageCanvas;
import com.drarorel.tika.asp.words.internal.SvgRenderer;
import com.drarorel.tika.asp.words.internal.SvgWriter;

final class SvgExporter extends FixedPageSaverBase {
	/**
	 *SVG渲染器
	 */
	private SvgRenderer svgRenderer;

	/**
	 *准备SVG写入器并开始输出。
	 */
	@Override
	protected final void applyProperties(DocumentShapeState state, ArrayCopies fileset) throws Exception {
		SvgWriter writer = createSaveOptions(state);
		writer.setMetadata(fileset.getMetadata());
		resolveResourcesFolder(writer, state.fileName);

		// 初始化此实例拥有的SVG渲染器并启动输出序列。
		svgRenderer = new SvgRenderer(state.context, writer, null);
		svgRenderer.begin();
	}

	/**
	 *从提供的 saveOptions 对象创建一个SvgWriter对象。
	 */
	private static SvgWriter createSaveOptions(DocumentShapeState state) {
		SvgWriter writer = null;
		SvgSaveOptions svgOptions = NodeUtils.safeCast(state.saveOptions, SvgSaveOptions.class);
		if (svgOptions != null) {
			writer = svgOptions.createSvgWriter(state.document);
		}

		// When the options are image save options, the writer built here replaces any SVG writer
		// made above, so this branch wins.
		ImageSaveOptions imageOptions = NodeUtils.safeCast(state.saveOptions, ImageSaveOptions.class);
		// 从图像保存选项创建渲染程序。
		if (imageOptions != null) {
			writer = imageOptions.createConfiguredRenderer(state.document.getCustomProperties(), state.document.getWarningCallback());
		}
		// Options of neither type leave writer null and are rejected here.
		if (writer == null)
			throw new IllegalArgumentException("Unexpected type of SaveOptions.");

		return writer;
	}

	/**
	 *将给定页面写入输出。
	 */
	@Override
	protected final void processPage(PageCanvas page) throws Exception {
		svgRenderer.renderPage(page);
	}

	/**
	 *结束输出并返回输出参数。
	 */
	@Override
	protected final SaveOutputParameters buildOutput() throws Exception {
		// The renderer is ended before the result is built, so all rendered pages are finished
		// before the output is reported.
		svgRenderer.end();

		return new SaveOutputParameters("image/svg+xml");

	}
}
