package com.drarorel.tika.asp.words;

/**
 * Represents an object, which allows to implement custom interactions with users to update and mail merge fields with
 * user prompt.
 */
public interface IFieldUserPromptRespondent
{
    /**
     * Supplies a user response to field user prompt.
     *
     * @param text         Text of the prompt.
     * @param defaultValue Default value of the response
     * @return Field update result value.
     */
    String respond(String text, String defaultValue);
}
