package tika.words;

public abstract class InternableComplexAttr
{

  protected void notifyChanging()
  {
    // The owner is notified once and then detached. Later changes stay silent until setOwner is
    // called again.
    if (owner != null){
      owner.onChanging();
      owner = null;
    }
  }

  final void setOwner(PropertyCollection owner)
  {
    this.owner = owner;
  }

  final void clearOwner()
  {
    this.owner = null;
  }

  private PropertyCollection owner;
}
