/* Placeholder: the saved FAQ page's script; the page works without it. */
