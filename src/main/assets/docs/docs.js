/* Scripts of the saved FAQ pages: none are needed to read them. */
