/*
 * Holds six string-valued style attributes (data style, style name, class, list style, default
 * outline level, auto-update) on top of BaseStyle, through plain getters and setters with no
 * checks. Every value, the outline level included, is kept as raw text and stays null until its
 * setter runs.
 */
package tika.words;

class FormatStyle extends BaseStyle
{
  final String getDataStyleName()
  { return dataStyleName;
  }

  final void setDataStyleName(String name)
  { this.dataStyleName = name;
  }

  final String getStyleName()
  { return styleName;
  }

  final void setStyleName(String name)
  { this.styleName = name;
  }

  final String getClassName()
  { return className;
  }

  final void setClassName(String className)
  { this.className = className;
  }

  final String getListStyleName()
  { return listStyleName;
  }

  final void setListStyleName(String listStyleName)
  { this.listStyleName = listStyleName;
  }

  final String getDefaultOutlineLevel()
  { return defaultOutlineLevel;
  }

  final void setDefaultOutlineLevel(String defaultOutlineLevel)
  { this.defaultOutlineLevel = defaultOutlineLevel;
  }

  final String getAutoUpdate()
  { return autoUpdate;
  }

  final void setAutoUpdate(String autoUpdate)
  { this.autoUpdate = autoUpdate;
  }

  private String listStyleName;
  private String className;
  private String defaultOutlineLevel;
  private String dataStyleName;
  private String styleName;
  private String autoUpdate;
}
