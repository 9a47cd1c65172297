package com.sydato.survey.model.question;

/** An e-mail address. */
public class EmailQuestion extends Question {
}
