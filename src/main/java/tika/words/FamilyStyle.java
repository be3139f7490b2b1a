/*
 * Holds the family, master page, parent style and data style names of a style on top of what
 * BaseStyle carries, through plain getters and setters with no checks, so each field stays null
 * until its setter runs.
 */
package tika.words;

class FamilyStyle extends BaseStyle
{
  final String getFamily()
  { return family;
  }

  final void setFamily(String family)
  { this.family = family;
  }

  final String getMasterPageName()
  { return masterPageName;
  }

  final void setMasterPageName(String value)
  {
    this.masterPageName = value;
  }

  final String getParentStyleName()
  { return parentStyleName;
  }

  final void setParentStyleName(String value)
  {
    this.parentStyleName = value;
  }

  final String getDataStyleName()
  { return dataStyleName;
  }

  final void setDataStyleName(String dataStyleName)
  { this.dataStyleName = dataStyleName;
  }

  private String dataStyleName;
  private String family;
  private String masterPageName;
  private String parentStyleName;
}
