package com.sydato.survey.model.question;

/** A video, uploaded into an album; the answer is the album's id. */
public class VideoQuestion extends Question {
}
