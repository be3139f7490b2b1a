/*
 * Builds a chart shape for a DocumentBuilder and inserts it at the builder's position. An empty
 * shape gets a new chart space named by the shape id. That chart space is filled from a bundled
 * XML template chosen by chart type, and the first chart group is then adjusted per type.
 * Position, wrap and size come from the arguments; when either dimension is not positive, the size
 * is fitted to the space available at the current paragraph.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CommonUtil;

/**
 * “图表”形状插入器
 */
final class ChartShapeInserter implements ShapeFactory {
	/**
	 * 创建一个标识为图表的形状
	 * @param chartType 图表类型，参考 ChartType 类的成员定义
	 * @param relHPos 形状的相对水平位置
	 * @param left 形状相对位置的左边距
	 * @param relVPos 形状的相对垂直位置
	 * @param top 形状相对位置的上边距
	 * @param width 形状的宽度
	 * @param height 形状的高度
	 * @param wrapType 形状的环绕方式，参考 WrapType 类的成员定义
	 * @param builder 用于向 Word 文档中插入形状的文档构建器
	 * @return 返回创建好的形状
	 * @throws java.lang.Exception 在创建的过程中出现异常
	 */
	@Override
	public final Shape createShape(int chartType, int relHPos, double left, int relVPos, double top, double width, double height, int wrapType, DocumentBuilder builder) throws Exception {
		Shape shape = new Shape(builder.getDocument(), (byte) 0);
		// The chart space is keyed by the shape id as text; for example, shape id 5 gives "5".
		DmlChartSpace builtInGraphic = new DmlChartSpace(Integer.toString(shape.getId()));

		//将内置的“图表类型”模版应用到图表形状节点上
		applyShapeRule(builtInGraphic, chartType);

		// This group is fetched only after applyShapeRule, so the per-type options are set on the
		// group read from the template.
		ChartGroupBase group = builtInGraphic.getOwner().getContainer().getFirstChartGroup();
		applyChartOptions(chartType, group);

		//泡泡图应默认为 3D
		if (chartType == 13)
			group.getSeries().get(0).setBubble3D(true);

		//将图表形状的节点数据挂载到图表形状上
		shape.setShapeData(builtInGraphic);

		//应用文档构建器的形状样式
		shape.setRunPr_IInline(builder.cloneRunAttrs());

		shape.setRelativeHorizontalPosition(relHPos);
		shape.setLeft(left);
		shape.setRelativeVerticalPosition(relVPos);
		shape.setTop(top);
		shape.setWrapType(wrapType);

		// One non-positive dimension replaces both. For example, width 400 with height 0 takes
		// both width and height from the fitted size.
		if (width <= 0 || height <= 0)
		{
			SizeF shapeSize = NodeUtils.getAvailableSize(shape, builder.getCurrentParagraph());
			SizeF originalSize = new SizeF(0, 0);
			// A 0 by 0 original size is fitted into the available size, and the result supplies
			// both dimensions.
			SizeF scaledSize = NodeUtils.fitSize(originalSize, shapeSize);

			width = scaledSize.getWidth();
			height = scaledSize.getHeight();
		}
		//根据需要调整默认宽度
		shape.setWidth(width);
		shape.setHeight(height);

		//将图形形状对象插入文档构建器
		builder.insertNode(shape);

		return shape;
	}

	/**
	 * 将内置的“图表类型”模版应用到图表形状节点上
	 * @param node 被应用模版的图表形状节点
	 * @param chartType 图表的类型，参考 ChartType 类的成员定义
	 * @throws java.lang.Exception 在查找模版时出现异常
	 */
	@Override
	public final void applyShapeRule(DmlChartSpace node, int chartType) throws Exception {
		final String rule = "Aspose.Words.Resources.ChartTypes.xml";

		// The template is loaded as a resource relative to the Document class.
		InputSource reader = FontUtil.loadResource(rule, Document.class);
		try
		{
			// The stream is rewound to its start before the element buffer parses it.
			reader.setPosition(0L);
			PartElement entityBuffer = new PartElement(reader, new DocumentCompliance());

			// The reader is built over the stub part from createChartDocument, and then swapped
			// onto the template's element buffer, so what it actually reads is the template.
			AbstractDocumentReader xml = DocumentReaderFactory.createEmptyReader(createChartDocument());
			xml.swapReader(entityBuffer);

			// Several chart types share one template element. For example, 6, 7 and 8 all read
			// barChart and differ only by the options set later in applyChartOptions.
			String chartXmlName = "";
			switch (chartType)
			{
				case  0:
				case  1:
				case  2:
					chartXmlName = "areaChart";
					break;
				case  3:
				case  4:
				case  5:
					chartXmlName = "area3DChart";
					break;
				case  6:
				case  7:
				case  8:
					chartXmlName = "barChart";
					break;
				case  9:
				case 10:
				case 11:
					chartXmlName = "bar3DChart";
					break;
				case 12:
				case 13:
					chartXmlName = "bubbleChart";
					break;
				case 14:
				case 15:
				case 16:
					chartXmlName = "colChart";
					break;
				case 17:
					chartXmlName = "col3DChart";
					break;
				case 18:
				case 19:
				case 20:
					chartXmlName = "col3DClusteredChart";
					break;
				case 21:
					chartXmlName = "doughnutChart";
					break;
				case 22:
				case 23:
				case 24:
					chartXmlName = "lineChart";
					break;
				case 25:
					chartXmlName = "line3DChart";
					break;
				case 26:
					chartXmlName = "pieChart";
					break;
				case 27:
					chartXmlName = "pie3DChart";
					break;
				case 28:
				case 29:
					chartXmlName = "ofPieChart";
					break;
				case 30:
					chartXmlName = "radarChart";
					break;
				case 31:
					chartXmlName = "scatterChart";
					break;
				case 32:
					chartXmlName = "stockChart";
					break;
				case 33:
					chartXmlName = "surfaceChart";
					break;
				case 34:
					chartXmlName = "surface3DChart";
					break;
			}

			// Each child of chartTypes is visited in turn. Only the element named after the chart
			// type is read, and each of its children goes to ChartShapeReader.readChartSpaceChild.
			// Every other element is skipped whole.
			while (xml.getNodeBuilder().moveToNextChild("chartTypes"))
				if (MessageFormatter.areEqual(xml.getNodeBuilder().getLocalName(), chartXmlName))
				{
					// Only the children of the matched element are read into node; its siblings
					// were skipped by the outer loop.
					while (xml.getNodeBuilder().moveToNextChild(chartXmlName))
						ChartShapeReader.readChartSpaceChild(xml, node);
				}
				else
					xml.getNodeBuilder().skip();
		}
		finally
		{
			// The resource stream is closed in the finally block, even when parsing throws.
			if (reader != null)
				reader.close();
		}
	}

	//-----------------------------------------------------------------
	//------------------------ Non-public API -------------------------
	//-----------------------------------------------------------------

	/**
	 * 应用图表对象的选项信息
	 * @param chartType 图表类型，参考 ChartType 类的成员定义
	 * @param group 设置选项信息的图表对象
	 */
	private static void applyChartOptions(int chartType, ChartGroupBase group)
	{
		// Most types leave the options unchanged. The others set numeric keys; for example, type 7
		// sets key 12 to 2 and key 17 to 100, while type 8 sets key 12 to 1 and key 17 to 100.
		ChartProperties options = group.getChartData();
		switch (chartType)
		{
			case 0:
				break;
			case 1:
				options.setValue(12, 2);
				break;
			case 2:
				options.setValue(12, 1);
				break;
			case 3:
				break;
			case 4:
				options.setValue(12, 2);
				break;
			case 5:
				options.setValue(12, 1);
				break;
			case 6:
				break;
			case 7:
				options.setValue(12, 2);
				options.setValue(17, 100);
				break;
			case 8:
				options.setValue(12, 1);
				options.setValue(17, 100);
				break;
			case 9:
				break;
			case 10:
				options.setValue(12, 2);
				break;
			case 11:
				options.setValue(12, 1);
				break;
			case 12:
				break;
			case 13:
				// Type 13 sets no option here; it only calls markLayouted(true) on the group.
				group.markLayouted(true);
				break;
			case 14:
				break;
			case 15:
				options.setValue(12, 2);
				options.setValue(17, 100);
				break;
			case 16:
				options.setValue(12, 1);
				options.setValue(17, 100);
				break;
			case 17:
				break;
			case 18:
				options.setValue(12, 2);
				break;
			case 19:
				options.setValue(12, 1);
				break;
			case 20:
				break;
			case 21:
				break;
			case 22:
				break;
			case 23:
				options.setValue(12, 2);
				break;
			case 24:
				options.setValue(12, 1);
				break;
			case 25:
				break;
			case 26:
				break;
			case 27:
				break;
			case 28:
				// Types 28 and 29 share the ofPieChart template and differ only in the value
				// written to key 28, 0 or 1.
				options.setValue(28, 0);
				break;
			case 29:
				options.setValue(28, 1);
				break;
			case 30:
				break;
			case 31:
				break;
			case 32:
				break;
			case 33:
				break;
			case 34:
				break;
		}
	}

	/**
	 * 创建图表对象的文档
	 * @return 返回图表对象的文档
	 * @throws java.lang.Exception 在创建的过程中出现异常
	 */
	private static PartHandle createChartDocument() throws Exception {
		PartHandle part = new PartHandle("document.xml", "test");
		part.setStream(new ByteBuffer2());

		CommonUtil.writeString("<document />", part.getStream());
		part.getStream().setPosition(0L);
		return part;
	}
}
