package su.obvaza.yuki.discount.macroparameter.domain.xml;

/**
 * A macroparameter: the id character that stands for it in the editor, its title, description
 * and macro text.
 */
public class Macroparameter
{
	/**
	 * Boxed, so an unset id reads as null rather than as a char value.
	 */
	private Character id;
	private String title;
	private String description;
	/**
	 * All fields start null, and the getters return them as set.
	 */
	private String macro;

	public Character getId()
	{
		return id;
	}

	public void setId( Character id )
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public String getMacro()
	{
		return macro;
	}

	public void setMacro( String macro )
	{
		this.macro = macro;
	}
}
