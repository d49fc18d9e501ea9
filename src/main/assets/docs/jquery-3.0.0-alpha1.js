/* The saved FAQ pages load jQuery under this name; they read without it. */
